/*
 * Holds the reply to GetEnvironment as a JAXB root element whose single child, env, holds an
 * ArrayOfString.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder="env")
@XmlRootElement(name="GetEnvironmentResponse")
public class GetEnvironmentResponse {
	/**
	 * Because of the JAXBElement wrapper, a null field means no env element is present, while a
	 * wrapper can still mark the element as nil.
	 */
	@XmlElementRef(name="env", type=JAXBElement.class)
	protected JAXBElement<ArrayOfString>	env;

	public JAXBElement<ArrayOfString> getEnv() {
		return this.env;
	}
	public void setEnv(JAXBElement<ArrayOfString> value) {
		this.env=value;
	}
}
