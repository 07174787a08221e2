/*
 * Lazily creates one shared library implementation on first request and returns it afterwards.
 */
package com.sap.hdb.sl.lib;

public class HdbSlLibFactory {
	public static HdbSlLib INSTANCE = null;

	public static HdbSlLib getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HdbSlLibImpl();
		}
		return INSTANCE;
	}
}
