package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Sequence of SAPInstance entries. JAXB fills the item field directly through field access, so
 * getItem plays no part in unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSAPInstance", propOrder = {
    "item"
})
public class ArrayOfSAPInstance {

    // Entries may be null. Each null goes out as a nil item element instead of being skipped.
    @XmlElement(nillable = true)
    protected List<SAPInstance> item;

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
     * {@link SAPInstance }
     * 
     * 
     */
    public List<SAPInstance> getItem() {
        // Replaces a null field with an empty list, so callers never see null.
        if (item == null) {
            item = new ArrayList<SAPInstance>();
        }
        return this.item;
    }

}
