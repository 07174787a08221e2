package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of GetProcessList. Only the display status is bound: the start and stop polls of
 * SAPControlHelper read nothing else, and the other child elements a server sends are skipped.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OSProcess", propOrder = {
    "dispstatus"
})
public class OSProcess {

    // Required in the schema but not checked when reading. A missing or unknown colour reads as
    // null, which is neither green nor gray nor red.
    @XmlElement(required = true)
    protected STATECOLOR dispstatus;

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
