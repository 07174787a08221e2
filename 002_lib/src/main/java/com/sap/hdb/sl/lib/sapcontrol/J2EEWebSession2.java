package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so getters and setters play no part in marshalling. The propOrder
 * entries are field names, not XML names, and must list every bound field. Renaming a field
 * without updating this list makes the JAXB context fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "J2EEWebSession2", propOrder = {
    "processname",
    "idHash",
    "size",
    "timeout",
    "activeRequests",
    "startTime",
    "updateTime",
    "state",
    "backingStore",
    "user",
    "appName"
})
public class J2EEWebSession2 {

    // A null field means the element is omitted, while a JAXBElement with nil set writes an
    // explicit xsi:nil element. The same holds for every JAXBElement field below.
    @XmlElementRef(name = "processname", type = JAXBElement.class)
    protected JAXBElement<String> processname;
    // The XML element is IdHash, but propOrder lists the field name idHash.
    @XmlElement(name = "IdHash")
    protected int idHash;
    // Primitive ints are always written on marshal. An absent element leaves them at 0, so a real
    // 0 cannot be told apart from a missing value.
    protected int size;
    protected int timeout;
    protected int activeRequests;
    @XmlElementRef(name = "startTime", type = JAXBElement.class)
    protected JAXBElement<String> startTime;
    @XmlElementRef(name = "updateTime", type = JAXBElement.class)
    protected JAXBElement<String> updateTime;
    @XmlElementRef(name = "state", type = JAXBElement.class)
    protected JAXBElement<String> state;
    @XmlElementRef(name = "backingStore", type = JAXBElement.class)
    protected JAXBElement<String> backingStore;
    @XmlElementRef(name = "user", type = JAXBElement.class)
    protected JAXBElement<String> user;
    // The element name AppName is capitalised, unlike the field. An element ref needs a matching
    // element declaration registered with the JAXB context under this exact name.
    @XmlElementRef(name = "AppName", type = JAXBElement.class)
    protected JAXBElement<String> appName;

    /**
     * Gets the value of the processname property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getProcessname() {
        // Returns null when the element was absent. Check for null and for isNil() before calling
        // getValue().
        return processname;
    }

    /**
     * Sets the value of the processname property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setProcessname(JAXBElement<String> value) {
        // The cast changes nothing. The wrapper is stored as given, without a copy.
        this.processname = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the idHash property.
     *
     */
    public int getIdHash() {
        return idHash;
    }

    /**
     * Sets the value of the idHash property.
     *
     */
    public void setIdHash(int value) {
        this.idHash = value;
    }

    /**
     * Gets the value of the size property.
     *
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     *
     */
    public void setSize(int value) {
        this.size = value;
    }

    /**
     * Gets the value of the timeout property.
     *
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the value of the timeout property.
     *
     */
    public void setTimeout(int value) {
        this.timeout = value;
    }

    /**
     * Gets the value of the activeRequests property.
     *
     */
    public int getActiveRequests() {
        return activeRequests;
    }

    /**
     * Sets the value of the activeRequests property.
     *
     */
    public void setActiveRequests(int value) {
        this.activeRequests = value;
    }

    /**
     * Gets the value of the startTime property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setStartTime(JAXBElement<String> value) {
        this.startTime = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the updateTime property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getUpdateTime() {
        return updateTime;
    }

    /**
     * Sets the value of the updateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setUpdateTime(JAXBElement<String> value) {
        this.updateTime = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the state property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setState(JAXBElement<String> value) {
        this.state = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the backingStore property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getBackingStore() {
        return backingStore;
    }

    /**
     * Sets the value of the backingStore property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setBackingStore(JAXBElement<String> value) {
        this.backingStore = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the user property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setUser(JAXBElement<String> value) {
        this.user = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the appName property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getAppName() {
        return appName;
    }

    /**
     * Sets the value of the appName property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setAppName(JAXBElement<String> value) {
        this.appName = ((JAXBElement<String> ) value);
    }

}
