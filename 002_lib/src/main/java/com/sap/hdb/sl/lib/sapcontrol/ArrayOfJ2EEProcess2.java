package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds J2EEProcess2 entries as item elements. With field access, JAXB reads and writes the item
 * field itself and bypasses getItem.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEProcess2", propOrder = {
    "item"
})
public class ArrayOfJ2EEProcess2 {

    // Null entries are kept. Nillable makes each null go out as a nil item element, so list
    // positions survive marshalling.
    @XmlElement(nillable = true)
    protected List<J2EEProcess2> item;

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
     * {@link J2EEProcess2 }
     * 
     * 
     */
    public List<J2EEProcess2> getItem() {
        // Turns an unset field into an empty list, so the result is never null.
        if (item == null) {
            item = new ArrayList<J2EEProcess2>();
        }
        return this.item;
    }

}
