package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:SAPControl}processtype" minOccurs="0"/>
 *         &lt;element name="pid" type="{http://www.w3.org/2001/XMLSchema}int" default="-1"/>
 *         &lt;element name="persistence" type="{urn:SAPControl}PERSISTENCETYPE" default="SAPControl-DYNAMIC"/>
 *         &lt;element name="parameter" type="{urn:SAPControl}ArrayOfsetProfileParameter"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "processtype",
    "pid",
    "persistence",
    "parameter"
})
@XmlRootElement(name = "SetProcessParameter2")
public class SetProcessParameter2 {

    // Optional, so it is held as a JAXBElement. A null field leaves processtype out of the request
    // altogether.
    @XmlElementRef(name = "processtype", type = JAXBElement.class)
    protected JAXBElement<String> processtype;
    // The default of -1 only applies when an empty pid element is read from XML. A new object
    // built in Java starts at 0, so call setPid(-1) explicitly if that value is meant.
    @XmlElement(defaultValue = "-1")
    protected int pid;
    // As with pid, the schema default is not applied to new objects. The field starts null and
    // must be set, or the required element is missing from the request.
    @XmlElement(required = true, defaultValue = "SAPControl-DYNAMIC")
    protected PERSISTENCETYPE persistence;
    // Required. It holds the parameters to apply, and a null value drops the element from the XML.
    @XmlElement(required = true)
    protected ArrayOfSetProfileParameter parameter;

    /**
     * Gets the value of the processtype property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProcesstype() {
        return processtype;
    }

    /**
     * Sets the value of the processtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProcesstype(JAXBElement<String> value) {
        this.processtype = value;
    }

    /**
     * Gets the value of the pid property.
     * 
     */
    public int getPid() {
        return pid;
    }

    /**
     * Sets the value of the pid property.
     * 
     */
    public void setPid(int value) {
        this.pid = value;
    }

    /**
     * Gets the value of the persistence property.
     * 
     * @return
     *     possible object is
     *     {@link PERSISTENCETYPE }
     *     
     */
    public PERSISTENCETYPE getPersistence() {
        return persistence;
    }

    /**
     * Sets the value of the persistence property.
     * 
     * @param value
     *     allowed object is
     *     {@link PERSISTENCETYPE }
     *     
     */
    public void setPersistence(PERSISTENCETYPE value) {
        this.persistence = value;
    }

    /**
     * Gets the value of the parameter property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfSetProfileParameter }
     *     
     */
    public ArrayOfSetProfileParameter getParameter() {
        return parameter;
    }

    /**
     * Sets the value of the parameter property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfSetProfileParameter }
     *     
     */
    public void setParameter(ArrayOfSetProfileParameter value) {
        this.parameter = value;
    }

}
