/*
 * Renders each option as a command-line flag: one-letter names get one dash, longer names two,
 * lower-cased, e.g. IGNORE_NOT_EXISTING prints as --ignore_not_existing.
 */
package com.sap.hdb.sl.lib.utils;

import java.util.Locale;

public enum HdbUninstOption {
	PATH,
	BATCH,
	VERSION,
	LIST_SYSTEMS,
	SID,
	IGNORE_NOT_EXISTING,
	KEEP_USER,
	FORCE;
	
	@Override
	public String toString() {
		String option = super.toString();
		if(option.length() == 1) {
			option = "-"+option.toLowerCase(Locale.ENGLISH);
		}
		else {
			option = "--"+option.toLowerCase(Locale.ENGLISH);
		}
		return option;			
	}
};
