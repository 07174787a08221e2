/*
 * JAXB root element for a GetNetworkId request that writes three values in the propOrder sequence
 * serviceIp, servicePort, version.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={
	"serviceIp",
	"servicePort",
	"version"
})
@XmlRootElement(name="GetNetworkId")
public class GetNetworkId {
	// The XML names use hyphens (service-ip, service-port), unlike the Java fields; required=true
	// marks service-ip as mandatory in the schema.
	@XmlElement(name="service-ip",required=true)
	protected String	serviceIp;
	@XmlElement(name="service-port")
	protected int		servicePort;
	// With no annotation, the element takes the name version; as an int, it is written as 0 when
	// it was never set.
	protected int		version;
	public String getServiceIp() {
		return this.serviceIp;
	}
	public void setServiceIp(String value) {
		this.serviceIp=value;
	}
	public int getServicePort() {
		return this.servicePort;
	}
	public void setServicePort(int value) {
		this.servicePort=value;
	}
	public int getVersion() {
		return this.version;
	}
	public void setVersion(int value) {
		this.version=value;
	}
}
