package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper around J2EESession entries, one item element each. Field access means JAXB uses the
 * field itself, not getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EESession", propOrder = {
    "item"
})
public class ArrayOfJ2EESession {

    // A null entry is valid and is marshalled as a nil item element instead of being dropped.
    @XmlElement(nillable = true)
    protected List<J2EESession> item;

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
     * {@link J2EESession }
     * 
     * 
     */
    public List<J2EESession> getItem() {
        // With no items set or read, this returns an empty list rather than null.
        if (item == null) {
            item = new ArrayList<J2EESession>();
        }
        return this.item;
    }

}
