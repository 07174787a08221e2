/*
 * Holds a candidate hdbinst file and exposes it as a command-class parameter whose value is its
 * absolute path; isHdbInst checks existence, file type and name prefix.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;
import java.util.Locale;

/**
 * Class to represent the hdbinst executable
 */
public class HdbInstExecutable implements CmdClazzParameter {
	/**
	 * Stays null until setCmdClazzParameterName is called, so the getter can return null.
	 */
	private CmdClazzParameterNameIF parameterName = null;

	private File exe = null;

	protected HdbInstExecutable(File hdbinst) {
		exe = hdbinst;
	}

	/**
	 * @return True if the file exists and starts with HDBINST (case-insensitive)
	 */
	public boolean isHdbInst() {
		boolean isValid = false;
		// The fixed English locale keeps the prefix check independent of the default locale, e.g.
		// "hdbinst.exe" becomes "HDBINST.EXE" and matches.
		String name = exe.getName().toUpperCase(Locale.ENGLISH);
		if (exe.exists() && exe.isFile() && name.startsWith("HDBINST")) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * @return the hdbinst executable
	 */
	public File get() {
		return exe;
	}

	@Override
	public String toString() {
		return exe.toString();
	}

	public String getValue() {
		return exe.getAbsolutePath();
	}

	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		parameterName = name;
	}

	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}

}
