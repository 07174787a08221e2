package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for log file entries. Only filename and maxentries are plain fields; the rest can be
 * left out or sent as nil.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "filename",
    "filter",
    "language",
    "maxentries",
    "statecookie"
})
@XmlRootElement(name = "ReadLogFile")
public class ReadLogFile {

    // required is a schema hint only. Without validation an absent element leaves this null.
    @XmlElement(required = true)
    protected String filename;
    // filter, language and statecookie share one rule. Keep the field null to omit the element, or
    // set a nil JAXBElement to send xsi:nil.
    @XmlElementRef(name = "filter", type = JAXBElement.class)
    protected JAXBElement<String> filter;
    @XmlElementRef(name = "language", type = JAXBElement.class)
    protected JAXBElement<String> language;
    // Always written, even when never set, in which case it goes out as 0.
    protected int maxentries;
    // Passed through as an opaque string; this class neither reads nor changes it.
    @XmlElementRef(name = "statecookie", type = JAXBElement.class)
    protected JAXBElement<String> statecookie;

    /**
     * Gets the value of the filename property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the value of the filename property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFilename(String value) {
        this.filename = value;
    }

    /**
     * Gets the value of the filter property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getFilter() {
        return filter;
    }

    /**
     * Sets the value of the filter property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setFilter(JAXBElement<String> value) {
        this.filter = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the language property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setLanguage(JAXBElement<String> value) {
        this.language = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the maxentries property.
     *
     */
    public int getMaxentries() {
        return maxentries;
    }

    /**
     * Sets the value of the maxentries property.
     *
     */
    public void setMaxentries(int value) {
        this.maxentries = value;
    }

    /**
     * Gets the value of the statecookie property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getStatecookie() {
        return statecookie;
    }

    /**
     * Sets the value of the statecookie property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setStatecookie(JAXBElement<String> value) {
        this.statecookie = ((JAXBElement<String> ) value);
    }

}
