/*
 * Wraps the File of an hdbuninst executable so it can travel as a named command parameter;
 * getValue yields its absolute path and isHdbUninst accepts only an existing regular file whose
 * name starts with HDBUNINST.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;
import java.util.Locale;

public class HdbUninstExecutable implements CmdClazzParameter {

	private CmdClazzParameterNameIF parameterName = null;

	private File exe = null;

	protected HdbUninstExecutable(File hdbUninst) {
		this.exe = hdbUninst;
	}

	/**
	 * @return true if and only if the current implementation of File points to a
	 *         valid hdbuninst
	 * 
	 */
	public boolean isHdbUninst() {
		boolean isValid = false;
		// Locale.ENGLISH keeps the upper-casing independent of the default locale; any name with
		// the prefix passes, e.g. hdbuninst or hdbuninst.exe.
		String name = exe.getName().toUpperCase(Locale.ENGLISH);

		if (exe.exists() && exe.isFile() && name.startsWith("HDBUNINST")) {
			isValid = true;
		}
		return isValid;
	}

	public File get() {
		return exe;
	}

	@Override
	public String toString() {
		return exe.toString();
	}

	@Override
	public String getValue() {
		return exe.getAbsolutePath();
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		parameterName = name;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}
}
