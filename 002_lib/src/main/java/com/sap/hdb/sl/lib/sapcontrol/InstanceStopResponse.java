/*
 * Binds the XML root element InstanceStopResponse to a class without fields, so unmarshalling it
 * gives an object holding nothing.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "InstanceStopResponse")
public class InstanceStopResponse {


}
