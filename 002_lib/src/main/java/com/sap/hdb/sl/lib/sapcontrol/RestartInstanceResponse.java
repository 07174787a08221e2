/*
 * Binds the XML root element RestartInstanceResponse. With no fields declared, an instance
 * marshals to an element that has no children.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "RestartInstanceResponse")
public class RestartInstanceResponse {


}
