package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

//--------------------------------------------------------------------------------
//Alert
//<complexType name="Alert">
//<complexContent>
//<restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
//<sequence>
//<element ref="{urn:SAPControl}Object" minOccurs="0"/>
//<element ref="{urn:SAPControl}Attribute" minOccurs="0"/>
//<element name="Value" type="{urn:SAPControl}STATECOLOR"/>
//<element ref="{urn:SAPControl}Description" minOccurs="0"/>
//<element ref="{urn:SAPControl}Time" minOccurs="0"/>
//<element ref="{urn:SAPControl}Tid" minOccurs="0"/>
//<element ref="{urn:SAPControl}Aid" minOccurs="0"/>
//</sequence>
//</restriction>
//</complexContent>
//</complexType>

//--------------------------------------------------------------------------------
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Alert", propOrder = { "object", "attribute", "value", "description", "time", "tid", "aid" })
public class Alert
{

	// Optional elements are wrapped in JAXBElement, and a null field means the element is absent.
	// Each name must match an element declaration in the package's XmlRegistry, or building the
	// JAXB context fails.
	@XmlElementRef(name = "Object", type = JAXBElement.class)
	protected JAXBElement<String> object;

	@XmlElementRef(name = "Attribute", type = JAXBElement.class)
	protected JAXBElement<String> attribute;

	// Value is mandatory in the schema, so it is a plain field without a wrapper.
	@XmlElement(name = "Value", required = true)
	protected STATECOLOR value;

	@XmlElementRef(name = "Description", type = JAXBElement.class)
	protected JAXBElement<String> description;

	// Kept as a string; no date parsing happens here.
	@XmlElementRef(name = "Time", type = JAXBElement.class)
	protected JAXBElement<String> time;

	@XmlElementRef(name = "Tid", type = JAXBElement.class)
	protected JAXBElement<String> tid;

	// Field names must stay in step with propOrder. Renaming one without updating the list makes
	// context creation fail.
	@XmlElementRef(name = "Aid", type = JAXBElement.class)
	protected JAXBElement<String> aid;

	/**
	 * Gets the value of the object property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getObject()
	{
		// Returns the wrapper itself. Check it for null before calling getValue() on it, since a
		// missing element leaves it null.
		return object;
	}

	/**
	 * Sets the value of the object property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setObject(JAXBElement<String> value)
	{
		// Passing null leaves the element out when marshalling.
		this.object = value;
	}

	/**
	 * Gets the value of the attribute property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getAttribute()
	{
		return attribute;
	}

	/**
	 * Sets the value of the attribute property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setAttribute(JAXBElement<String> value)
	{
		this.attribute = value;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link STATECOLOR }
	 * 
	 */
	public STATECOLOR getValue()
	{
		// A plain enum value, with no wrapper to unpack.
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link STATECOLOR }
	 * 
	 */
	public void setValue(STATECOLOR value)
	{
		this.value = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getDescription()
	{
		// Same rule as the other optional getters: a null wrapper means the element was absent.
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setDescription(JAXBElement<String> value)
	{
		this.description = value;
	}

	/**
	 * Gets the value of the time property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getTime()
	{
		return time;
	}

	/**
	 * Sets the value of the time property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setTime(JAXBElement<String> value)
	{
		this.time = value;
	}

	/**
	 * Gets the value of the tid property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getTid()
	{
		return tid;
	}

	/**
	 * Sets the value of the tid property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setTid(JAXBElement<String> value)
	{
		this.tid = value;
	}

	/**
	 * Gets the value of the aid property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getAid()
	{
		return aid;
	}

	/**
	 * Sets the value of the aid property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setAid(JAXBElement<String> value)
	{
		this.aid = value;
	}

}
