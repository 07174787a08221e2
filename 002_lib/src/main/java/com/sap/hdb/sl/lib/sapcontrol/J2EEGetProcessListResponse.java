package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "process"
})
@XmlRootElement(name = "J2EEGetProcessListResponse")
public class J2EEGetProcessListResponse {

    // Null when no process element came back, and the wrapper may also be nil. When a value is
    // present, it holds the whole list as a single ArrayOfJ2EEProcess.
    @XmlElementRef(name = "process", type = JAXBElement.class)
    protected JAXBElement<ArrayOfJ2EEProcess> process;

    /**
     * Gets the value of the process property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfJ2EEProcess }{@code >}
     *     
     */
    public JAXBElement<ArrayOfJ2EEProcess> getProcess() {
        return process;
    }

    /**
     * Sets the value of the process property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfJ2EEProcess }{@code >}
     *     
     */
    public void setProcess(JAXBElement<ArrayOfJ2EEProcess> value) {
        this.process = value;
    }

}
