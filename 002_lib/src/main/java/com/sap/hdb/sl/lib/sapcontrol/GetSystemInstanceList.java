/*
 * JAXB root element for a GetSystemInstanceList request with a single int timeout.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder="timeout")
@XmlRootElement(name="GetSystemInstanceList")
public class GetSystemInstanceList {
	/**
	 * The declared default of 0 matches Java's int default, so a timeout that was never set is
	 * sent as 0.
	 */
	@XmlElement(defaultValue="0")
	protected int	timeout;

	public int getTimeout() {
		return this.timeout;
	}
	public void setTimeout(int value) {
		this.timeout=value;
	}
}
