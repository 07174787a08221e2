/*
 * Binds the XML root element ListDeveloperTraces. It has no fields, so an instance marshals to an
 * element with no children.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ListDeveloperTraces")
public class ListDeveloperTraces {


}
