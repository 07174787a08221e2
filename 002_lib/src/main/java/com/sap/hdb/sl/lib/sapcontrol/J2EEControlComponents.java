package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request element with four optional string parameters. They are written in the order processName,
 * operation, componentType, componentNames.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "processName",
    "operation",
    "componentType",
    "componentNames"
})
@XmlRootElement(name = "J2EEControlComponents")
public class J2EEControlComponents {

    // Each field here is a JAXBElement. Leaving it null omits the element from the message
    // entirely. Setting a wrapper marked nil sends the element explicitly as nil, which gives a
    // different message. The wrapper's name must match an element declaration registered with the
    // JAXBContext.
    @XmlElementRef(name = "processName", type = JAXBElement.class)
    protected JAXBElement<String> processName;
    @XmlElementRef(name = "operation", type = JAXBElement.class)
    protected JAXBElement<String> operation;
    @XmlElementRef(name = "componentType", type = JAXBElement.class)
    protected JAXBElement<String> componentType;
    // Holds a single string, not a list.
    @XmlElementRef(name = "componentNames", type = JAXBElement.class)
    protected JAXBElement<String> componentNames;

    /**
     * Gets the value of the processName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProcessName() {
        // Returns null when the element was absent. Check that and isNil() before reading the
        // value.
        return processName;
    }

    /**
     * Sets the value of the processName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProcessName(JAXBElement<String> value) {
        this.processName = value;
    }

    /**
     * Gets the value of the operation property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getOperation() {
        return operation;
    }

    /**
     * Sets the value of the operation property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setOperation(JAXBElement<String> value) {
        this.operation = value;
    }

    /**
     * Gets the value of the componentType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getComponentType() {
        return componentType;
    }

    /**
     * Sets the value of the componentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setComponentType(JAXBElement<String> value) {
        this.componentType = value;
    }

    /**
     * Gets the value of the componentNames property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getComponentNames() {
        return componentNames;
    }

    /**
     * Sets the value of the componentNames property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setComponentNames(JAXBElement<String> value) {
        this.componentNames = value;
    }

}
