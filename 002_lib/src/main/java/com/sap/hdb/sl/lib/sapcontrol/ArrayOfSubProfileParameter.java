package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds SubProfileParameter entries as item elements. Field access makes JAXB fill the field
 * directly, so getItem is not called during reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSubProfileParameter", propOrder = {
    "item"
})
public class ArrayOfSubProfileParameter {

    // A null entry is kept and written as a nil item element, preserving its position in the
    // sequence.
    @XmlElement(nillable = true)
    protected List<SubProfileParameter> item;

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
     * {@link SubProfileParameter }
     * 
     * 
     */
    public List<SubProfileParameter> getItem() {
        // Callers never get null: an unset field is replaced by an empty list.
        if (item == null) {
            item = new ArrayList<SubProfileParameter>();
        }
        return this.item;
    }

}
