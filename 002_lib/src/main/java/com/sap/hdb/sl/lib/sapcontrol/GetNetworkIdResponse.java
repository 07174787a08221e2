/*
 * Holds the reply to GetNetworkId as a JAXB root element whose single child, key, is an optional
 * string.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder="key")
@XmlRootElement(name="GetNetworkIdResponse")
public class GetNetworkIdResponse {
	/**
	 * Because of the JAXBElement wrapper, a null field means the key element is absent rather than
	 * present and empty.
	 */
	@XmlElementRef(name="key", type=JAXBElement.class)
	protected JAXBElement<String>	key;

	public JAXBElement<String> getKey() {
		return this.key;
	}
	public void setKey(JAXBElement<String> value) {
		this.key=value;
	}
}
