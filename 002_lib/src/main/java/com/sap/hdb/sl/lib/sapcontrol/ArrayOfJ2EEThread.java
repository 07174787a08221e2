package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Sequence of J2EEThread entries. Field access means JAXB fills the item field directly and never
 * calls getItem while reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEThread", propOrder = {
    "item"
})
public class ArrayOfJ2EEThread {

    // Null entries are allowed and are written as nil item elements rather than omitted.
    @XmlElement(nillable = true)
    protected List<J2EEThread> item;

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
     * {@link J2EEThread }
     * 
     * 
     */
    public List<J2EEThread> getItem() {
        // An unset field becomes an empty list here, so callers never receive null.
        if (item == null) {
            item = new ArrayList<J2EEThread>();
        }
        return this.item;
    }

}
