package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Sequence of J2EERemoteObject entries. JAXB binds the item field directly through field access,
 * and getItem plays no part in unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EERemoteObject", propOrder = {
    "item"
})
public class ArrayOfJ2EERemoteObject {

    // Nillable allows null entries, which are written as nil item elements rather than skipped.
    @XmlElement(nillable = true)
    protected List<J2EERemoteObject> item;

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
     * {@link J2EERemoteObject }
     * 
     * 
     */
    public List<J2EERemoteObject> getItem() {
        // Null until first use or until items are read. Callers always get a list, possibly empty.
        if (item == null) {
            item = new ArrayList<J2EERemoteObject>();
        }
        return this.item;
    }

}
