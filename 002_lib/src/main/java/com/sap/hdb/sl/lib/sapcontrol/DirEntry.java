package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * One directory entry. Its elements are always written in the order filename, size, modtime.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirEntry", propOrder = {
    "filename",
    "size",
    "modtime"
})
public class DirEntry {

    // The JAXBElement wrapper lets a missing filename be told apart from a nil one.
    @XmlElementRef(name = "filename", type = JAXBElement.class)
    protected JAXBElement<String> filename;
    // Primitive long: an absent size element reads as 0, indistinguishable from a zero-length
    // file.
    protected long size;
    // Kept as plain text and never parsed as a date here, so its format is whatever the sender
    // supplied.
    @XmlElementRef(name = "modtime", type = JAXBElement.class)
    protected JAXBElement<String> modtime;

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
        this.filename = value;
    }

    /**
     * Gets the value of the size property.
     * 
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     */
    public void setSize(long value) {
        this.size = value;
    }

    /**
     * Gets the value of the modtime property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getModtime() {
        return modtime;
    }

    /**
     * Sets the value of the modtime property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setModtime(JAXBElement<String> value) {
        this.modtime = value;
    }

}
