package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

//--------------------------------------------------------------------------------
//AccessCheck
//<complexType name="AccessCheck">
//<complexContent>
//<restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
//<sequence>
//<element name="function" type="{http://www.w3.org/2001/XMLSchema}string"/>
//</sequence>
//</restriction>
//</complexContent>
//</complexType>

//--------------------------------------------------------------------------------
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "function" })
@XmlRootElement(name = "AccessCheck")
public class AccessCheck
{

	// required = true mirrors the mandatory function element. Field access makes JAXB read and
	// write this field directly rather than through the accessors below, so logic added to them is
	// skipped during binding.
	@XmlElement(required = true)
	protected String function;

	/**
	 * Gets the value of the function property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFunction()
	{
		return function;
	}

	/**
	 * Sets the value of the function property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFunction(String value)
	{
		this.function = value;
	}

}
