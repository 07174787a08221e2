package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "snapshots"
})
@XmlRootElement(name = "ListSnapshotsResponse")
public class ListSnapshotsResponse {

    // Null means the response had no snapshots element. A nil element gives a JAXBElement whose
    // value is null, so check both before reading the list.
    @XmlElementRef(name = "snapshots", type = JAXBElement.class)
    protected JAXBElement<ArrayOfSnapshotInfo> snapshots;

    /**
     * Gets the value of the snapshots property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfSnapshotInfo }{@code >}
     *
     */
    public JAXBElement<ArrayOfSnapshotInfo> getSnapshots() {
        return snapshots;
    }

    /**
     * Sets the value of the snapshots property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfSnapshotInfo }{@code >}
     *
     */
    public void setSnapshots(JAXBElement<ArrayOfSnapshotInfo> value) {
        this.snapshots = ((JAXBElement<ArrayOfSnapshotInfo> ) value);
    }

}
