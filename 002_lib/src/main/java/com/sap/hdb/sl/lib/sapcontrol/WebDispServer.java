package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlType;

/**
 * Element type of ArrayOfWebDispServer. Nothing in the client reads its content, so no child
 * element is bound; those a server sends are skipped when reading.
 */
@XmlType(name = "WebDispServer")
public class WebDispServer {

}
