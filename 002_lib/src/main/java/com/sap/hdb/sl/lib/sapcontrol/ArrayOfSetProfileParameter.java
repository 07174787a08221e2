package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for SetProfileParameter entries, one item element each. Field access means JAXB binds
 * the field directly and bypasses getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSetProfileParameter", propOrder = {
    "item"
})
public class ArrayOfSetProfileParameter {

    // Nillable keeps null entries, writing each as a nil item element rather than dropping it, so
    // positions survive a round trip.
    @XmlElement(nillable = true)
    protected List<SetProfileParameter> item;

    /**
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SetProfileParameter }
     * 
     * 
     */
    public List<SetProfileParameter> getItem() {
        // An unset field becomes an empty list here, so the result is never null.
        if (item == null) {
            item = new ArrayList<SetProfileParameter>();
        }
        return this.item;
    }

}
