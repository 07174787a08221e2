package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlType;

/**
 * Element type of ArrayOfJ2EEProcess. Nothing in the client reads its content, so no child
 * element is bound; those a server sends are skipped when reading.
 */
@XmlType(name = "J2EEProcess")
public class J2EEProcess {

}
