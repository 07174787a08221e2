package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "filename"
})
@XmlRootElement(name = "ReadSnapshot")
public class ReadSnapshot {

    // Unlike the other filename fields in these requests, this one is wrapped. Keeping it null
    // leaves the element out entirely.
    @XmlElementRef(name = "filename", type = JAXBElement.class)
    protected JAXBElement<String> filename;

    /**
     * Gets the value of the filename property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getFilename() {
        return filename;
    }

    /**
     * Sets the value of the filename property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setFilename(JAXBElement<String> value) {
        this.filename = ((JAXBElement<String> ) value);
    }

}
