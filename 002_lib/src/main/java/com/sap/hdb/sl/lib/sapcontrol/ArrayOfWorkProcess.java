package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds WorkProcess entries as item elements. Field access makes JAXB bind the field itself rather
 * than call getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfWorkProcess", propOrder = {
    "item"
})
public class ArrayOfWorkProcess {

    // Entries may be null. Each null is marshalled as a nil item element and keeps its position.
    @XmlElement(nillable = true)
    protected List<WorkProcess> item;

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
     * {@link WorkProcess }
     * 
     * 
     */
    public List<WorkProcess> getItem() {
        // Replaces a null field with an empty list, so callers never see null.
        if (item == null) {
            item = new ArrayList<WorkProcess>();
        }
        return this.item;
    }

}
