package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for J2EEWebSession entries, one item element each. Field access makes JAXB read and
 * write the item field directly and bypass getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEWebSession", propOrder = {
    "item"
})
public class ArrayOfJ2EEWebSession {

    // Entries may be null. Each null is marshalled as a nil item element, so positions are kept.
    @XmlElement(nillable = true)
    protected List<J2EEWebSession> item;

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
     * {@link J2EEWebSession }
     * 
     * 
     */
    public List<J2EEWebSession> getItem() {
        // Callers never get null: an unset field is replaced by an empty list.
        if (item == null) {
            item = new ArrayList<J2EEWebSession>();
        }
        return this.item;
    }

}
