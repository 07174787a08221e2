/*
 * Maps the empty root element ConfigureLogFileListResponse onto a class with no fields.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name keeps the XML type anonymous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ConfigureLogFileListResponse")
public class ConfigureLogFileListResponse {


}
