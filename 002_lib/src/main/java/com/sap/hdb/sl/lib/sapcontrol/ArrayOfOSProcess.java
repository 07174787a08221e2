package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for OSProcess entries. JAXB binds the item field directly through field access and
 * bypasses getItem while reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfOSProcess", propOrder = {
    "item"
})
public class ArrayOfOSProcess {

    // Null entries are allowed. Each one is written as a nil item element, so list positions are
    // preserved.
    @XmlElement(nillable = true)
    protected List<OSProcess> item;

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
     * {@link OSProcess }
     * 
     * 
     */
    public List<OSProcess> getItem() {
        // The field is null until used or read. Callers always get a list.
        if (item == null) {
            item = new ArrayList<OSProcess>();
        }
        return this.item;
    }

}
