package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for TaskHandlerQueue entries, one item element each. Field access means JAXB uses the
 * field itself, not getItem, when reading.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfTaskHandlerQueue", propOrder = {
    "item"
})
public class ArrayOfTaskHandlerQueue {

    // Null entries are valid and go out as nil item elements, so list positions are kept.
    @XmlElement(nillable = true)
    protected List<TaskHandlerQueue> item;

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
     * {@link TaskHandlerQueue }
     * 
     * 
     */
    public List<TaskHandlerQueue> getItem() {
        // Turns an unset field into an empty list, so the result is never null.
        if (item == null) {
            item = new ArrayList<TaskHandlerQueue>();
        }
        return this.item;
    }

}
