/*
 * Pairs a value string with the HdbUninstOption it belongs to.
 */
package com.sap.hdb.sl.lib.utils;

public interface UninstallationParameter {
	public String getValue();
	public HdbUninstOption getHdbUninstOption();
}
