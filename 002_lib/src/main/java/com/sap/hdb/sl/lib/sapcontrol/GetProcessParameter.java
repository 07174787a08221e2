/*
 * JAXB root element for a GetProcessParameter request that names an optional process type and a
 * pid, written in that order.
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
	"processtype",
	"pid"
})
@XmlRootElement(name="GetProcessParameter")
public class GetProcessParameter {
	// A null processtype leaves its element out, because the field holds a JAXBElement reference.
	@XmlElementRef(name="processtype", type=JAXBElement.class)
	protected JAXBElement<String>	processtype;
	// The annotation declares -1 as the XML default, but the Java field has no initializer, so a
	// new object holds pid 0 until setPid is called.
	@XmlElement(defaultValue="-1")
	protected int	pid;

	public JAXBElement<String> getProcesstype() {
		return this.processtype;
	}
	public void setProcesstype(JAXBElement<String> value) {
		this.processtype=value;
	}
	public int getPid() {
		return this.pid;
	}
	public void setPid(int value) {
		this.pid=value;
	}
}
