/*
 * Describes one ICM thread as a named JAXB complex type whose children are written in the order
 * name, id, requests, status, requesttype. The four string values are wrapped in JAXBElement and
 * stay null when their element is absent, while requests is a primitive long.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ICMThread", propOrder={
	"name",
	"id",
	"requests",
	"status",
	"requesttype"
})
public class ICMThread {
	@XmlElementRef(name="name", type=JAXBElement.class)
	protected JAXBElement<String>	name;
	// id is kept as a string rather than a number, so it is passed through exactly as received.
	@XmlElementRef(name="id", type=JAXBElement.class)
	protected JAXBElement<String>	id;
	// requests is a long with no wrapper, so it cannot be null, reads as 0 if the element is
	// missing, and is always written.
	protected long		requests;
	@XmlElementRef(name="status", type=JAXBElement.class)
	protected JAXBElement<String>	status;
	@XmlElementRef(name="requesttype", type=JAXBElement.class)
	protected JAXBElement<String>	requesttype;
	public JAXBElement<String> getName() {
		return this.name;
	}
	public void setName(JAXBElement<String> value) {
		this.name=value;
	}
	public JAXBElement<String> getId() {
		return this.id;
	}
	public void setId(JAXBElement<String> value) {
		this.id=value;
	}
	public long getRequests() {
		return this.requests;
	}
	public void setRequests(long value) {
		this.requests=value;
	}
	public JAXBElement<String> getStatus() {
		return this.status;
	}
	public void setStatus(JAXBElement<String> value) {
		this.status=value;
	}
	public JAXBElement<String> getRequesttype() {
		return this.requesttype;
	}
	public void setRequesttype(JAXBElement<String> value) {
		this.requesttype=value;
	}
}
