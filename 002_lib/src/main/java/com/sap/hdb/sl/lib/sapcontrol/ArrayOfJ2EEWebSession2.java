package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Sequence of J2EEWebSession2 entries. JAXB binds the item field directly through field access, so
 * getItem is not called during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEWebSession2", propOrder = {
    "item"
})
public class ArrayOfJ2EEWebSession2 {

    // Nillable allows null entries and writes them as nil item elements rather than skipping them.
    @XmlElement(nillable = true)
    protected List<J2EEWebSession2> item;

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
     * {@link J2EEWebSession2 }
     * 
     * 
     */
    public List<J2EEWebSession2> getItem() {
        // The field stays null when no items arrived, but the caller receives an empty list.
        if (item == null) {
            item = new ArrayList<J2EEWebSession2>();
        }
        return this.item;
    }

}
