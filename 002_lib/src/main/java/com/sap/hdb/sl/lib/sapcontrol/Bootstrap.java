package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "host",
    "nr"
})
@XmlRootElement(name = "Bootstrap")
public class Bootstrap {

    // The JAXBElement wrapper keeps an absent host, a nil host and a present value distinct. The
    // element name written is the one the JAXBElement carries.
    @XmlElementRef(name = "host", type = JAXBElement.class)
    protected JAXBElement<String> host;
    // The -1 default applies only when an empty nr element is read. A new Bootstrap, or input
    // without nr, leaves it at 0.
    @XmlElement(defaultValue = "-1")
    protected int nr;

    /**
     * Gets the value of the host property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setHost(JAXBElement<String> value) {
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

}
