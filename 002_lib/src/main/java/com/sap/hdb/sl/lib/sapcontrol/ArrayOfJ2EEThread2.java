package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds J2EEThread2 entries as item elements. JAXB binds the field itself through field access,
 * not through getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEThread2", propOrder = {
    "item"
})
public class ArrayOfJ2EEThread2 {

    // Because of nillable, a null entry goes out as a nil item element instead of being dropped.
    @XmlElement(nillable = true)
    protected List<J2EEThread2> item;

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
     * {@link J2EEThread2 }
     * 
     * 
     */
    public List<J2EEThread2> getItem() {
        // Null until items are read or added. This returns an empty list in that case.
        if (item == null) {
            item = new ArrayList<J2EEThread2>();
        }
        return this.item;
    }

}
