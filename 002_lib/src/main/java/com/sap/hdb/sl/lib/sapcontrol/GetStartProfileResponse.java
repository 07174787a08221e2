/*
 * Holds the reply to GetStartProfile as a JAXB root element that carries the profile name and then
 * its lines.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={
	"name",
	"lines"
})
@XmlRootElement(name="GetStartProfileResponse")
public class GetStartProfileResponse {
	// name is wrapped in JAXBElement, so an absent element leaves this field null.
	@XmlElementRef(name="name", type=JAXBElement.class)
	protected JAXBElement<String>	name;
	// lines is a plain ArrayOfString marked required, so it has no wrapper to tell an absent
	// element from a nil one; a missing element leaves the field null.
	@XmlElement(required=true)
	protected ArrayOfString	lines;
	public JAXBElement<String> getName() {
		return this.name;
	}
	public void setName(JAXBElement<String> value) {
		this.name=value;
	}
	public ArrayOfString getLines() {
		return this.lines;
	}
	public void setLines(ArrayOfString value) {
		this.lines=value;
	}
}
