package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "snapshot"
})
@XmlRootElement(name = "ReadSnapshotResponse")
public class ReadSnapshotResponse {

    // byte[] is carried as base64 text in the XML and decoded on unmarshal. The array held in the
    // wrapper is returned and stored as is, so callers share it.
    @XmlElementRef(name = "snapshot", type = JAXBElement.class)
    protected JAXBElement<byte[]> snapshot;

    /**
     * Gets the value of the snapshot property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *
     */
    public JAXBElement<byte[]> getSnapshot() {
        return snapshot;
    }

    /**
     * Sets the value of the snapshot property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *
     */
    public void setSnapshot(JAXBElement<byte[]> value) {
        this.snapshot = ((JAXBElement<byte[]> ) value);
    }

}
