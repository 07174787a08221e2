/*
 * Binds the XML enumeration PERSISTENCE-TYPE to three constants. Each constant keeps its exact XML
 * string, which value() returns and fromValue maps back to the constant.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PERSISTENCE-TYPE")
@XmlEnum
public enum PERSISTENCETYPE {

    @XmlEnumValue("SAPControl-DYNAMIC")
    SAP_CONTROL_DYNAMIC("SAPControl-DYNAMIC"),
    @XmlEnumValue("SAPControl-PERSIST")
    SAP_CONTROL_PERSIST("SAPControl-PERSIST"),
    @XmlEnumValue("SAPControl-DYNAMIC-PERSIST")
    SAP_CONTROL_DYNAMIC_PERSIST("SAPControl-DYNAMIC-PERSIST");
    private final String value;

    PERSISTENCETYPE(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order using case-sensitive equals. If nothing matches,
     * including a null input, it throws IllegalArgumentException carrying the input.
     */
    public static PERSISTENCETYPE fromValue(String v) {
        for (PERSISTENCETYPE c: PERSISTENCETYPE.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
