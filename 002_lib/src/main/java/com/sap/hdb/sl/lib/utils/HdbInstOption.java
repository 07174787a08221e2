package com.sap.hdb.sl.lib.utils;

import java.util.Locale;

/**
 * HdbInstOption contains all options of hdbinst which are available for the hdb lifecycle manager
 */
public enum HdbInstOption {
	A, GROUP_ID, USER_ID, DOMAIN,
	DRIVE, PATH, BATCH,
	READ_PASSWORD_FROM_STDIN,
	VERSION, LIST_PACKAGES, LIST_SYSTEMS,
	SID, NUMBER, HOSTNAME,
	SAPMNT, HOME, SHELL, USERID, GROUPID, DATAPATH, LOGPATH, NOSTART,
	PASSWORD, SYSTEM_USER_PASSWORD,
	GENERIC_OPTION, ACTION, COMPONENTS,
	SAPADM_PASSWORD,COMPONENT_ROOT;
	/**
	 * There is one field per constant, so set() on GENERIC_OPTION changes the text for every user
	 * of it. The default is empty.
	 */
	private String genericOption = "";

	@Override
	public String toString() {
		String option = super.toString();
		// Single-letter names become short options, e.g. A gives "-a". Other names become long
		// options, e.g. LIST_SYSTEMS gives "--list_systems", with underscores kept.
		if (option.length() == 1) { // short option
			option = "-" + option.toLowerCase(Locale.ENGLISH);
		} else if (super.equals(GENERIC_OPTION)) {
			// The text given to set() is returned verbatim, with no dashes added.
			option = genericOption;
		} else { // long option
			option = "--" + option.toLowerCase(Locale.ENGLISH);
		}
		return option;
	}

	/**
	 * @return The current version of command line parameter. Not necessarily the enum value.
	 */
	public String get() {
		return this.toString();
	}

	/**
	 * Set for GENERIC_OPTION command line parameter to user defined parameter
	 * @param option
	 */
	public void set(String option) {
		genericOption = option;
	}
}
