/*
 * Binds the XML root element BootstrapResponse, which holds no child elements because the class
 * declares no fields.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "BootstrapResponse")
public class BootstrapResponse {


}
