package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

//--------------------------------------------------------------------------------
//ArrayOfJ2EEEJBSession
//<complexType name="ArrayOfJ2EEEJBSession">
//<complexContent>
//<restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
//<sequence>
//<element name="item" type="{urn:SAPControl}J2EEEJBSession" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
//</sequence>
//</restriction>
//</complexContent>
//</complexType>

//--------------------------------------------------------------------------------
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfJ2EEEJBSession", propOrder = { "item" })
public class ArrayOfJ2EEEJBSession
{

	// With nillable = true, a null entry in the list marshals as an item with xsi:nil, and such
	// items unmarshal back as null entries.
	@XmlElement(nillable = true)
	protected List<J2EEEJBSession> item;

	/**
	 * Gets the value of the item property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the item property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link J2EEEJBSession }
	 * 
	 * 
	 */
	public List<J2EEEJBSession> getItem()
	{
		// Created on first call, so this never returns null. No items and an empty list look the
		// same, and edits to the returned list land in this object.
		if (item == null)
		{
			item = new ArrayList<J2EEEJBSession>();
		}
		return this.item;
	}

}
