package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for a sequence of J2EEProcess entries. Field access makes JAXB fill the item field
 * directly, so getItem is not called while reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEProcess", propOrder = {
    "item"
})
public class ArrayOfJ2EEProcess {

    // Entries may be null. Nillable writes a null entry as a nil item element instead of dropping
    // it.
    @XmlElement(nillable = true)
    protected List<J2EEProcess> item;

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
     * {@link J2EEProcess }
     * 
     * 
     */
    public List<J2EEProcess> getItem() {
        // The field stays null when nothing was read or added, but callers never get null.
        if (item == null) {
            item = new ArrayList<J2EEProcess>();
        }
        return this.item;
    }

}
