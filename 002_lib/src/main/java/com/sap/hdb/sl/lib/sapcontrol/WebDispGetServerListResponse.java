/*
 * Holds the single server element of a WebDispGetServerListResponse for JAXB, bound by field
 * access in the package's urn:SAPControl namespace.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * {@link WebDispGetServerListResponse} contains the server list returned
 * by WebDispGetServerList
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "server" })
@XmlRootElement(name = "WebDispGetServerListResponse")
public class WebDispGetServerListResponse {
	// The JAXBElement wrapper carries the element name along with the ArrayOfWebDispServer value;
	// callers reach the list through getValue().
	@XmlElementRef(name = "server", type = JAXBElement.class)
	protected JAXBElement<ArrayOfWebDispServer> server;

	public JAXBElement<ArrayOfWebDispServer> getServer() {
		return server;
	}

	public void setServer(JAXBElement<ArrayOfWebDispServer> value) {
		this.server = value;
	}

}
