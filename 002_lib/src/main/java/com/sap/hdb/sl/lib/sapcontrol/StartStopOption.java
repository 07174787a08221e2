/*
 * Maps the single StartStopOption constant to and from its XML text: value() returns the wire
 * string and fromValue looks it up again.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Which instances StartSystem, StopSystem and RestartSystem act on. The client always sends
 * all instances.
 */
@XmlType(name = "StartStopOption")
@XmlEnum
public enum StartStopOption {

    /**
     * The string passed to the constructor must equal this annotation value, or value() and
     * fromValue would disagree with what JAXB writes.
     */
    @XmlEnumValue("SAPControl-ALL-INSTANCES")
    SAP_CONTROL_ALL_INSTANCES("SAPControl-ALL-INSTANCES");
    private final String value;

    StartStopOption(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static StartStopOption fromValue(String v) {
        for (StartStopOption c: StartStopOption.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any string other than "SAPControl-ALL-INSTANCES", null included, finds no match and ends
        // here.
        throw new IllegalArgumentException(v);
    }

}
