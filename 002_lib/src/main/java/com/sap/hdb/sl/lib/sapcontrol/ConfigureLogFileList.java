package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request element. Operation is always written before logfiles, in the order propOrder fixes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "operation",
    "logfiles"
})
@XmlRootElement(name = "ConfigureLogFileList")
public class ConfigureLogFileList {

    // Required by the schema, but nothing in this class checks it, so set it before sending.
    @XmlElement(required = true)
    protected LogFileConfigOperation operation;
    // Wrapped in JAXBElement so that an omitted list, a nil list and an empty ArrayOfString stay
    // distinguishable on the wire.
    @XmlElementRef(name = "logfiles", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> logfiles;

    /**
     * Gets the value of the operation property.
     * 
     * @return
     *     possible object is
     *     {@link LogFileConfigOperation }
     *     
     */
    public LogFileConfigOperation getOperation() {
        return operation;
    }

    /**
     * Sets the value of the operation property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogFileConfigOperation }
     *     
     */
    public void setOperation(LogFileConfigOperation value) {
        this.operation = value;
    }

    /**
     * Gets the value of the logfiles property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public JAXBElement<ArrayOfString> getLogfiles() {
        return logfiles;
    }

    /**
     * Sets the value of the logfiles property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public void setLogfiles(JAXBElement<ArrayOfString> value) {
        this.logfiles = value;
    }

}
