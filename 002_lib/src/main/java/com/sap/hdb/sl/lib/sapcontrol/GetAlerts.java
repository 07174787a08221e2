/*
 * JAXB root element for a GetAlerts request that carries one optional string, rootTid.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder="rootTid")
@XmlRootElement(name="GetAlerts")
public class GetAlerts {
	/**
	 * The XML name is RootTid with a capital R, while the field is rootTid; a null field leaves
	 * the element out.
	 */
	@XmlElementRef(name="RootTid", type=JAXBElement.class)
	protected JAXBElement<String>	rootTid;

	public JAXBElement<String> getRootTid() {
		return this.rootTid;
	}
	public void setRootTid(JAXBElement<String> value) {
		this.rootTid=value;
	}
}
