/*
 * Gives an installation setting's value and its HdbInstOption.
 */
package com.sap.hdb.sl.lib.utils;

public interface InstallationParameter {

    public String getValue(); 

    public HdbInstOption getHdbInstOption();
}
