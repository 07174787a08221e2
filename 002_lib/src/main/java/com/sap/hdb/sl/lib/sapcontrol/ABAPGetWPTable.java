package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

//--------------------------------------------------------------------------------
//ABAPGetWPTable
//<complexType name="ABAPGetWPTable">
//<complexContent>
//<restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
//<sequence>
//</sequence>
//</restriction>
//</complexContent>
//</complexType>

//--------------------------------------------------------------------------------
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ABAPGetWPTable")
public class ABAPGetWPTable
{

}
