package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of GetVersionInfo. Only the version text is bound, since that is all the client reads
 * (SAPControlHelper.getVersion); the other child elements a server sends are skipped.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceVersionInfo", propOrder = {
    "versionInfo"
})
public class InstanceVersionInfo {

    // Null means the element was absent. A JAXBElement whose isNil() is true means it was sent as
    // nil. Build one with ObjectFactory.createInstanceVersionInfoVersionInfo.
    @XmlElementRef(name = "VersionInfo", type = JAXBElement.class)
    protected JAXBElement<String> versionInfo;

    /**
     * Gets the value of the versionInfo property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getVersionInfo() {
        return versionInfo;
    }

    /**
     * Sets the value of the versionInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setVersionInfo(JAXBElement<String> value) {
        this.versionInfo = value;
    }

}
