/**
 * Puts every JAXB-bound type of this package in the urn:SAPControl XML namespace.
 */
@XmlSchema(namespace = "urn:SAPControl")
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlSchema;
