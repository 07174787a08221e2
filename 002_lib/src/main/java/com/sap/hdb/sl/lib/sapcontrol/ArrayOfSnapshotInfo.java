package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries SnapshotInfo entries as repeated item elements. JAXB reads and writes the item field
 * itself through field access, not through getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSnapshotInfo", propOrder = {
    "item"
})
public class ArrayOfSnapshotInfo {

    // Null entries are allowed and are marshalled as nil item elements instead of being omitted.
    @XmlElement(nillable = true)
    protected List<SnapshotInfo> item;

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
     * {@link SnapshotInfo }
     * 
     * 
     */
    public List<SnapshotInfo> getItem() {
        // The field stays null until items are read or added. This returns an empty list then.
        if (item == null) {
            item = new ArrayList<SnapshotInfo>();
        }
        return this.item;
    }

}
