package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Sequence of SyslogEntry entries. JAXB binds the item field directly through field access and
 * bypasses getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSyslogEntry", propOrder = {
    "item"
})
public class ArrayOfSyslogEntry {

    // Nillable allows null entries. Each one is marshalled as a nil item element rather than
    // dropped.
    @XmlElement(nillable = true)
    protected List<SyslogEntry> item;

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
     * {@link SyslogEntry }
     * 
     * 
     */
    public List<SyslogEntry> getItem() {
        // With nothing set or read, this returns an empty list instead of null.
        if (item == null) {
            item = new ArrayList<SyslogEntry>();
        }
        return this.item;
    }

}
