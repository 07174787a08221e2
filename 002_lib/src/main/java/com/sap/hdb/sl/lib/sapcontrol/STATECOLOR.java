package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Display colour of a process or alert. Only the colours the client compares against are bound;
 * an unknown value reads as null, which the start and stop polls treat like any colour they do
 * not wait for.
 */
@XmlType(name = "STATECOLOR")
@XmlEnum
public enum STATECOLOR {

    @XmlEnumValue("SAPControl-GRAY")
    SAP_CONTROL_GRAY("SAPControl-GRAY"),
    @XmlEnumValue("SAPControl-GREEN")
    SAP_CONTROL_GREEN("SAPControl-GREEN"),
    @XmlEnumValue("SAPControl-RED")
    SAP_CONTROL_RED("SAPControl-RED");
    private final String value;

    STATECOLOR(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact string match only. Unknown or null input throws IllegalArgumentException with that
     * input as its message.
     */
    public static STATECOLOR fromValue(String v) {
        for (STATECOLOR c: STATECOLOR.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
