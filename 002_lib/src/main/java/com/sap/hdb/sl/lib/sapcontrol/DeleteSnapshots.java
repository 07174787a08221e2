package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request naming the snapshots to delete.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "snapshots"
})
@XmlRootElement(name = "DeleteSnapshots")
public class DeleteSnapshots {

    // A null field leaves the snapshots element out entirely, which differs on the wire from a nil
    // element or an empty list.
    @XmlElementRef(name = "snapshots", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> snapshots;

    /**
     * Gets the value of the snapshots property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public JAXBElement<ArrayOfString> getSnapshots() {
        return snapshots;
    }

    /**
     * Sets the value of the snapshots property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public void setSnapshots(JAXBElement<ArrayOfString> value) {
        this.snapshots = value;
    }

}
