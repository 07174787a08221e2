package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries LogFile entries as repeated item elements. Field access means JAXB fills the field
 * itself, not getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfLogFile", propOrder = {
    "item"
})
public class ArrayOfLogFile {

    // A null entry is kept and marshalled as a nil item element instead of being dropped.
    @XmlElement(nillable = true)
    protected List<LogFile> item;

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
     * {@link LogFile }
     * 
     * 
     */
    public List<LogFile> getItem() {
        // An unset field is turned into an empty list here, so the result is never null.
        if (item == null) {
            item = new ArrayList<LogFile>();
        }
        return this.item;
    }

}
