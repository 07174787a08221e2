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
    "softtimeout",
    "runlevel"
})
@XmlRootElement(name = "RestartInstance")
public class RestartInstance {

    // The default 0 applies when the element is present but empty. An absent element also leaves
    // the primitive at 0, so both cases read the same.
    @XmlElement(defaultValue = "0")
    protected int softtimeout;
    // Optional: keep null to omit runlevel, or set a nil JAXBElement to send xsi:nil.
    @XmlElementRef(name = "runlevel", type = JAXBElement.class)
    protected JAXBElement<String> runlevel;

    /**
     * Gets the value of the softtimeout property.
     *
     */
    public int getSofttimeout() {
        return softtimeout;
    }

    /**
     * Sets the value of the softtimeout property.
     *
     */
    public void setSofttimeout(int value) {
        this.softtimeout = value;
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
        this.runlevel = ((JAXBElement<String> ) value);
    }

}
