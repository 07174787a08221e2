package com.sap.hdb.sl.lib.sapcontrol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

//--------------------------------------------------------------------------------
//ArrayOfHeapInfo
//<complexType name="ArrayOfHeapInfo">
//<complexContent>
//<restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
//<sequence>
//<element name="item" type="{urn:SAPControl}HeapInfo" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
//</sequence>
//</restriction>
//</complexContent>
//</complexType>

//--------------------------------------------------------------------------------
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfHeapInfo", propOrder = { "item" })
public class ArrayOfHeapInfo
{

	// With nillable = true, a null entry marshals as an item with xsi:nil, and such items
	// unmarshal back as null entries.
	@XmlElement(nillable = true)
	protected List<HeapInfo> item;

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
	 * Objects of the following type(s) are allowed in the list {@link HeapInfo }
	 * 
	 * 
	 */
	public List<HeapInfo> getItem()
	{
		// Created on first call, so this never returns null. No items and an empty list look
		// alike, and edits to the returned list land here.
		if (item == null)
		{
			item = new ArrayList<HeapInfo>();
		}
		return this.item;
	}

}
