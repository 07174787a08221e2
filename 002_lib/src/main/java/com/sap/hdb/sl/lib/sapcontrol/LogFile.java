package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of a log file listing. Only size is primitive, so it is always written and reads as 0
 * when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogFile", propOrder = {
    "filename",
    "size",
    "modtime",
    "format"
})
public class LogFile {

    @XmlElementRef(name = "filename", type = JAXBElement.class)
    protected JAXBElement<String> filename;
    // Declared long, unlike the int sizes elsewhere in this package. Sizes above 2,147,483,647
    // therefore still fit without overflow.
    protected long size;
    // Carried as plain text; this class does no date parsing or checking.
    @XmlElementRef(name = "modtime", type = JAXBElement.class)
    protected JAXBElement<String> modtime;
    @XmlElementRef(name = "format", type = JAXBElement.class)
    protected JAXBElement<String> format;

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
        this.modtime = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the format property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setFormat(JAXBElement<String> value) {
        this.format = ((JAXBElement<String> ) value);
    }

}
