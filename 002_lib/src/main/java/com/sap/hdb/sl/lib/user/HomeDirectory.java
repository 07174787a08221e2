/*
 * Wraps a home directory path so it can act both as a command-line parameter and as an
 * installation option. getValue returns the path exactly as given, getHdbInstOption always answers
 * HOME, and the parameter name stays null until setCmdClazzParameterName assigns one.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class HomeDirectory implements CmdClazzParameter, InstallationParameter {
	
	private String home = null;
	
	/**
	 * Null until a caller sets it, so getCmdClazzParameterName returns null before that call.
	 */
	private CmdClazzParameterNameIF name = null;
	
	public HomeDirectory(String homeDir) {
		// Stored unchanged, with no check for null, format or existence on disk.
		home = homeDir;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.InstallationParameter#getHdbInstOption()
	 */
	public HdbInstOption getHdbInstOption() {
		return HdbInstOption.HOME;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#getValue()
	 */
	public String getValue() {
		return home;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#getCmdClazzParameterName()
	 */
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#setCmdClazzParameterName(com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF)
	 */
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.name = name;
	}

}
