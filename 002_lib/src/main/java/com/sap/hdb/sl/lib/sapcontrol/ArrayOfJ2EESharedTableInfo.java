package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries J2EESharedTableInfo entries as repeated item elements. JAXB binds the field directly
 * through field access, so getItem is bypassed during reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EESharedTableInfo", propOrder = {
    "item"
})
public class ArrayOfJ2EESharedTableInfo {

    // Nillable lets the list hold nulls. Each null is written as a nil item element and keeps its
    // position.
    @XmlElement(nillable = true)
    protected List<J2EESharedTableInfo> item;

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
     * {@link J2EESharedTableInfo }
     * 
     * 
     */
    public List<J2EESharedTableInfo> getItem() {
        // Replaces a null field with an empty list, so the result is never null.
        if (item == null) {
            item = new ArrayList<J2EESharedTableInfo>();
        }
        return this.item;
    }

}
