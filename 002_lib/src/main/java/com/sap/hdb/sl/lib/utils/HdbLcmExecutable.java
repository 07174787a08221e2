/*
 * Wraps the File of an hdblcm executable so it can travel as a named command parameter; getValue
 * yields its absolute path and isHdbLcm accepts only an existing regular file whose name starts
 * with HDBLCM.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;
import java.util.Locale;

public class HdbLcmExecutable implements CmdClazzParameter {

	private CmdClazzParameterNameIF parameterName = null;
	
	private File exe = null;
	
	protected HdbLcmExecutable(File hdbLcm) {
		this.exe = hdbLcm;
	}
	
	/**
	 * @return true if and only if the current implementation of File points to a valid hdblcm
	 * 
	 */
	public boolean isHdbLcm() {
		boolean isValid = false;
		// Locale.ENGLISH keeps the upper-casing independent of the default locale; any name with
		// the prefix passes, e.g. hdblcm or hdblcmgui.
		String name = exe.getName().toUpperCase(Locale.ENGLISH);

		if (exe.exists() && exe.isFile() && name.startsWith("HDBLCM")) {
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
