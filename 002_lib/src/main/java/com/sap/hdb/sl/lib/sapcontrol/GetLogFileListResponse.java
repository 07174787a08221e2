/*
 * Holds the reply to GetLogFileList as a JAXB root element whose single child, logfiles, holds an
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
@XmlType(name="", propOrder="logfiles")
@XmlRootElement(name="GetLogFileListResponse")
public class GetLogFileListResponse {
	/**
	 * Because of the JAXBElement wrapper, a null field means no logfiles element is present, which
	 * is distinct from an element that is present but nil.
	 */
	@XmlElementRef(name="logfiles", type=JAXBElement.class)
	protected JAXBElement<ArrayOfString>	logfiles;

	public JAXBElement<ArrayOfString> getLogfiles() {
		return this.logfiles;
	}
	public void setLogfiles(JAXBElement<ArrayOfString> value) {
		this.logfiles=value;
	}
}
