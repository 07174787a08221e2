/*
 * Empty JAXB root element for the ICMGetConnectionList request; with no fields, it is sent as a
 * bare element.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name="ICMGetConnectionList")
public class ICMGetConnectionList {

}
