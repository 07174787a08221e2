/*
 * Represents a component selection passed to an installation as the COMPONENTS option and as a
 * command parameter. The string is trimmed and must not be blank. Equality and hashing treat two
 * selections as the same when their text before the first '.' matches ignoring case, and an
 * instance can also be compared against a plain string.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class HdbLcmInstallationComponents implements InstallationParameter, CmdClazzParameter {

	private String component = null;
	private CmdClazzParameterNameIF parameterName = null;

	/*********************************************************************
	 * Constructor
	 * 
	 * @param name
	 */
	public HdbLcmInstallationComponents(String name) {

		// Validation runs before trim, so a null or whitespace-only name throws HdbException
		// instead of failing inside trim.
		this.validate(name);
		this.component = name.trim();
	}

	/**********************************************************************
	 * Constructor
	 * 
	 * @param parameters
	 */
	public HdbLcmInstallationComponents(CmdClazzParameterMap parameters) {

		// Reads the INSTALLATION_COMPONENTS entry, then applies the same validation and trimming
		// as the string constructor.
		this(parameters.get(CmdClazzParameterName.INSTALLATION_COMPONENTS).getValue());
	}

	/*******************************************************************
	 * get
	 * 
	 * @return String
	 */
	public String get() {

		return this.component;
	}

	/******************************************************************
	 * get
	 * 
	 * @return String
	 */
	@Override
	public String getValue() {

		return this.get();
	}

	/********************************************************************
	 * Get HdbInstOptionArgument
	 * 
	 * @return HdbInstOption
	 */
	@Override
	public HdbInstOption getHdbInstOption() {

		return HdbInstOption.COMPONENTS;
	}

	/******************************************************************
	 * toString
	 * 
	 * @return String
	 */
	@Override
	public String toString() {

		return this.component;
	}

	/*******************************************************************
	 * Validate that the installation components are set
	 * 
	 * @param installationComponents
	 *            String
	 * @throws HdbException
	 *             If validation failed
	 */
	private void validate(String installationComponents) {

		if (null == installationComponents || installationComponents.trim().length() == 0) {

			throw new HdbException(installationComponents + " Components must not be null or empty");

		}
	}

	/*******************************************************************
	 * getCmdClazzParameterName
	 */
	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {

		return this.parameterName;
	}

	/******************************************************************
	 * setCmdClazzParameterName
	 */
	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.parameterName = name;

	}

	/**
	 * Hashes only the part before the first '.', each character folded by upper then lower casing
	 * to match equalsIgnoreCase. This keeps the hash consistent with equals: "Server.Extra" and
	 * "server" both hash the characters s,e,r,v,e,r.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (this.component != null) {
			String key = this.component.contains(".")
					? this.component.substring(0, this.component.indexOf(".")) : this.component;
			for (char c : key.toCharArray()) {
				result = prime * result + Character.toLowerCase(Character.toUpperCase(c));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		// A full-name match ignoring case is tried first; otherwise each side is cut at its first
		// '.' and the prefixes are compared. Example: "hdb.server" equals "HDB" but not "hdbx".
		if (o instanceof HdbLcmInstallationComponents) {
			String theirName = o.toString();
			if (component.equalsIgnoreCase(theirName)) {
				equals = true;
			} else {
				String theirSubString = theirName;
				String mySubString = component;
				if (theirName.contains(".")) {
					theirSubString = theirName.substring(0, theirName.indexOf("."));
				}
				if (component.contains(".")) {
					mySubString = component.substring(0, component.indexOf("."));
				}
				if (mySubString.equalsIgnoreCase(theirSubString)) {
					equals = true;
				}
			}
		} else if (o instanceof String) {
			// The string is wrapped in a new instance so it is trimmed and validated; a blank
			// string throws HdbException rather than returning false.
			String theirName = new HdbLcmInstallationComponents((String) o).get();
			if (component.equalsIgnoreCase(theirName)) {
				equals = true;
			} else {
				String theirSubString = theirName;
				String mySubString = component;
				if (theirName.contains(".")) {
					theirSubString = theirName.substring(0, theirName.indexOf("."));
				}
				if (component.contains(".")) {
					mySubString = component.substring(0, component.indexOf("."));
				}
				if (mySubString.equalsIgnoreCase(theirSubString)) {
					equals = true;
				}
			}
		} else {
			// Any other type, including null, falls back to identity comparison, which gives false
			// here.
			equals = super.equals(o);
		}

		return equals;
	}
}
