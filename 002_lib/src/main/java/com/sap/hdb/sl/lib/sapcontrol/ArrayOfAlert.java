package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

//--------------------------------------------------------------------------------
//ArrayOfAlert
//<complexType name="ArrayOfAlert">
//<complexContent>
//<restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
//<sequence>
//<element name="item" type="{urn:SAPControl}Alert" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
//</sequence>
//</restriction>
//</complexContent>
//</complexType>

//--------------------------------------------------------------------------------
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAlert", propOrder = { "item" })
public class ArrayOfAlert
{

	// With nillable = true, null entries are written as items with xsi:nil, and such items read
	// back as null entries.
	@XmlElement(nillable = true)
	protected List<Alert> item;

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
	 * Objects of the following type(s) are allowed in the list {@link Alert }
	 * 
	 * 
	 */
	public List<Alert> getItem()
	{
		// Created on first call, so this never returns null. Missing items give an empty list, and
		// edits to the returned list land in this object.
		if (item == null)
		{
			item = new ArrayList<Alert>();
		}
		return this.item;
	}

}
