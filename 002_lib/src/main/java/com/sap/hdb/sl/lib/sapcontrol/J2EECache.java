package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Named complex type with no root element annotation. It is marshalled only as content of another
 * element or wrapped in a JAXBElement. propOrder fixes all eighteen child elements in this order.
 * Adding or renaming a field needs a matching entry there, or the JAXBContext fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "J2EECache", propOrder = {
    "cachename",
    "processname",
    "type",
    "size",
    "attrSize",
    "keysSize",
    "cachedObjects",
    "usedObjects",
    "puts",
    "gets",
    "hits",
    "changes",
    "removes",
    "evictions",
    "instanceInvalidations",
    "clusterInvalidations",
    "updateTime",
    "dispstatus"
})
public class J2EECache {

    // Null means the element was absent. A JAXBElement whose isNil() is true means it was sent as
    // nil. The same holds for processname, type and updateTime, so check both cases before calling
    // getValue().
    @XmlElementRef(name = "cachename", type = JAXBElement.class)
    protected JAXBElement<String> cachename;
    @XmlElementRef(name = "processname", type = JAXBElement.class)
    protected JAXBElement<String> processname;
    @XmlElementRef(name = "type", type = JAXBElement.class)
    protected JAXBElement<String> type;
    // The three size values are held as long, while the counters below are int. Keep each field's
    // type matching the schema type of its element.
    protected long size;
    protected long attrSize;
    protected long keysSize;
    // Primitive counters cannot be null. A missing element leaves 0, so a zero cannot be told
    // apart from a value that was not sent. This applies to every int field down to
    // clusterInvalidations.
    protected int cachedObjects;
    protected int usedObjects;
    protected int puts;
    protected int gets;
    protected int hits;
    protected int changes;
    protected int removes;
    protected int evictions;
    protected int instanceInvalidations;
    protected int clusterInvalidations;
    // Kept as plain text. Nothing here parses it as a date or time, so callers must handle the
    // format themselves.
    @XmlElementRef(name = "updateTime", type = JAXBElement.class)
    protected JAXBElement<String> updateTime;
    // Required in the schema but not checked when reading. The field is still null if the element
    // is missing, so callers must allow for that.
    @XmlElement(required = true)
    protected STATECOLOR dispstatus;

    /**
     * Gets the value of the cachename property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCachename() {
        // Returns the wrapper, not the name itself. Call getValue() on a non-null result to get
        // the string.
        return cachename;
    }

    /**
     * Sets the value of the cachename property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCachename(JAXBElement<String> value) {
        this.cachename = value;
    }

    /**
     * Gets the value of the processname property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProcessname() {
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
        this.processname = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setType(JAXBElement<String> value) {
        this.type = value;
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
     * Gets the value of the attrSize property.
     * 
     */
    public long getAttrSize() {
        return attrSize;
    }

    /**
     * Sets the value of the attrSize property.
     * 
     */
    public void setAttrSize(long value) {
        this.attrSize = value;
    }

    /**
     * Gets the value of the keysSize property.
     * 
     */
    public long getKeysSize() {
        return keysSize;
    }

    /**
     * Sets the value of the keysSize property.
     * 
     */
    public void setKeysSize(long value) {
        this.keysSize = value;
    }

    /**
     * Gets the value of the cachedObjects property.
     * 
     */
    public int getCachedObjects() {
        return cachedObjects;
    }

    /**
     * Sets the value of the cachedObjects property.
     * 
     */
    public void setCachedObjects(int value) {
        this.cachedObjects = value;
    }

    /**
     * Gets the value of the usedObjects property.
     * 
     */
    public int getUsedObjects() {
        return usedObjects;
    }

    /**
     * Sets the value of the usedObjects property.
     * 
     */
    public void setUsedObjects(int value) {
        this.usedObjects = value;
    }

    /**
     * Gets the value of the puts property.
     * 
     */
    public int getPuts() {
        return puts;
    }

    /**
     * Sets the value of the puts property.
     * 
     */
    public void setPuts(int value) {
        this.puts = value;
    }

    /**
     * Gets the value of the gets property.
     * 
     */
    public int getGets() {
        return gets;
    }

    /**
     * Sets the value of the gets property.
     * 
     */
    public void setGets(int value) {
        this.gets = value;
    }

    /**
     * Gets the value of the hits property.
     * 
     */
    public int getHits() {
        return hits;
    }

    /**
     * Sets the value of the hits property.
     * 
     */
    public void setHits(int value) {
        this.hits = value;
    }

    /**
     * Gets the value of the changes property.
     * 
     */
    public int getChanges() {
        return changes;
    }

    /**
     * Sets the value of the changes property.
     * 
     */
    public void setChanges(int value) {
        this.changes = value;
    }

    /**
     * Gets the value of the removes property.
     * 
     */
    public int getRemoves() {
        return removes;
    }

    /**
     * Sets the value of the removes property.
     * 
     */
    public void setRemoves(int value) {
        this.removes = value;
    }

    /**
     * Gets the value of the evictions property.
     * 
     */
    public int getEvictions() {
        return evictions;
    }

    /**
     * Sets the value of the evictions property.
     * 
     */
    public void setEvictions(int value) {
        this.evictions = value;
    }

    /**
     * Gets the value of the instanceInvalidations property.
     * 
     */
    public int getInstanceInvalidations() {
        return instanceInvalidations;
    }

    /**
     * Sets the value of the instanceInvalidations property.
     * 
     */
    public void setInstanceInvalidations(int value) {
        this.instanceInvalidations = value;
    }

    /**
     * Gets the value of the clusterInvalidations property.
     * 
     */
    public int getClusterInvalidations() {
        return clusterInvalidations;
    }

    /**
     * Sets the value of the clusterInvalidations property.
     * 
     */
    public void setClusterInvalidations(int value) {
        this.clusterInvalidations = value;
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
        this.updateTime = value;
    }

    /**
     * Gets the value of the dispstatus property.
     * 
     * @return
     *     possible object is
     *     {@link STATECOLOR }
     *     
     */
    public STATECOLOR getDispstatus() {
        return dispstatus;
    }

    /**
     * Sets the value of the dispstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link STATECOLOR }
     *     
     */
    public void setDispstatus(STATECOLOR value) {
        this.dispstatus = value;
    }

}
