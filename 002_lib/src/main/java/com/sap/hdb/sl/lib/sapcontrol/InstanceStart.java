package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request element for InstanceStart. propOrder fixes the wire order as host, nr, then runlevel.
 * Every name listed must match a field, or the JAXBContext cannot be built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "host",
    "nr",
    "runlevel"
})
@XmlRootElement(name = "InstanceStart")
public class InstanceStart {

    // Required only in the schema. JAXB does not check it, so a null host is left out of the
    // message.
    @XmlElement(required = true)
    protected String host;
    // A primitive, so it is always written. An unset nr goes out as 0.
    protected int nr;
    // Held as a JAXBElement so that null (element omitted) differs from a wrapper marked nil.
    @XmlElementRef(name = "runlevel", type = JAXBElement.class)
    protected JAXBElement<String> runlevel;

    /**
     * Gets the value of the host property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Gets the value of the nr property.
     * 
     */
    public int getNr() {
        return nr;
    }

    /**
     * Sets the value of the nr property.
     * 
     */
    public void setNr(int value) {
        this.nr = value;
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
