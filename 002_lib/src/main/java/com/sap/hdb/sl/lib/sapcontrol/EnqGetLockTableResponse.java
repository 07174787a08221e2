/*
 * Holds the reply to a lock-table query as a JAXB root element whose single child, lock, carries
 * an ArrayOfEnqLock.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder="lock")
@XmlRootElement(name="EnqGetLockTableResponse")
public class EnqGetLockTableResponse {
	/**
	 * Wrapping the value in JAXBElement lets a caller tell an omitted lock element (null field)
	 * from one that was sent as nil.
	 */
	@XmlElementRef(name="lock", type=JAXBElement.class)
	protected JAXBElement<ArrayOfEnqLock>	lock;

	public JAXBElement<ArrayOfEnqLock> getLock() {
		return this.lock;
	}
	public void setLock(JAXBElement<ArrayOfEnqLock> value) {
		this.lock=value;
	}
}
