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
 *         &lt;element name="options" type="{urn:SAPControl}StartStopOption"/>
 *         &lt;element ref="{urn:SAPControl}prioritylevel" minOccurs="0"/>
 *         &lt;element name="waittimeout" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element ref="{urn:SAPControl}runlevel" minOccurs="0"/>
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
    "options",
    "prioritylevel",
    "waittimeout",
    "runlevel"
})
@XmlRootElement(name = "StartSystem")
public class StartSystem {

    // Required. A null options field is dropped from the XML rather than rejected here, and the
    // request then no longer matches the schema sequence.
    @XmlElement(required = true)
    protected StartStopOption options;
    // prioritylevel and runlevel are optional JAXBElements. Null omits the element, and a wrapper
    // sends it.
    @XmlElementRef(name = "prioritylevel", type = JAXBElement.class)
    protected JAXBElement<String> prioritylevel;
    // A primitive int is always written, so an unset timeout goes out as 0. Set it explicitly
    // before sending.
    protected int waittimeout;
    // Adding a field means adding it to propOrder too. The elements are written in the order
    // options, prioritylevel, waittimeout, runlevel.
    @XmlElementRef(name = "runlevel", type = JAXBElement.class)
    protected JAXBElement<String> runlevel;

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link StartStopOption }
     *     
     */
    public StartStopOption getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link StartStopOption }
     *     
     */
    public void setOptions(StartStopOption value) {
        this.options = value;
    }

    /**
     * Gets the value of the prioritylevel property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPrioritylevel() {
        return prioritylevel;
    }

    /**
     * Sets the value of the prioritylevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPrioritylevel(JAXBElement<String> value) {
        this.prioritylevel = value;
    }

    /**
     * Gets the value of the waittimeout property.
     * 
     */
    public int getWaittimeout() {
        return waittimeout;
    }

    /**
     * Sets the value of the waittimeout property.
     * 
     */
    public void setWaittimeout(int value) {
        this.waittimeout = value;
    }

    /**
     * Gets the value of the runlevel property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRunlevel() {
        return runlevel;
    }

    /**
     * Sets the value of the runlevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRunlevel(JAXBElement<String> value) {
        this.runlevel = value;
    }

}
