/*
 * Binds the XML enumeration LogFileConfigOperation to three constants. Each constant keeps the
 * exact string used in XML; value() returns that string and fromValue maps it back.
 */
package com.sap.hdb.sl.lib.sapcontrol;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LogFileConfigOperation")
@XmlEnum
public enum LogFileConfigOperation {

    @XmlEnumValue("SAPControl-SET-LOGFILES")
    SAP_CONTROL_SET_LOGFILES("SAPControl-SET-LOGFILES"),
    @XmlEnumValue("SAPControl-ADD-LOGFILES")
    SAP_CONTROL_ADD_LOGFILES("SAPControl-ADD-LOGFILES"),
    @XmlEnumValue("SAPControl-REMOVE-LOGFILES")
    SAP_CONTROL_REMOVE_LOGFILES("SAPControl-REMOVE-LOGFILES");
    private final String value;

    LogFileConfigOperation(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares each constant's string with case-sensitive equals, so "SAPControl-ADD-LOGFILES"
     * gives SAP_CONTROL_ADD_LOGFILES. Any other string, or null, throws IllegalArgumentException.
     */
    public static LogFileConfigOperation fromValue(String v) {
        for (LogFileConfigOperation c: LogFileConfigOperation.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
