package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries WebDispServer entries as repeated item elements. JAXB fills the item field directly
 * through field access and never calls getItem while reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfWebDispServer", propOrder = {
    "item"
})
public class ArrayOfWebDispServer {

    // Because of nillable, a null entry is written as a nil item element instead of being skipped.
    @XmlElement(nillable = true)
    protected List<WebDispServer> item;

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
     * {@link WebDispServer }
     * 
     * 
     */
    public List<WebDispServer> getItem() {
        // The field stays null when no items arrived, but callers receive an empty list.
        if (item == null) {
            item = new ArrayList<WebDispServer>();
        }
        return this.item;
    }

}
