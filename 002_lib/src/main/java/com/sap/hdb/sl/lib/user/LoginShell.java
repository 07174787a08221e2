/*
 * Wraps a login shell string so it can act both as a command-line parameter and as an installation
 * option. getValue returns the string exactly as given, getHdbInstOption always answers SHELL, and
 * the parameter name stays null until setCmdClazzParameterName assigns one.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class LoginShell implements CmdClazzParameter, InstallationParameter {

	private String loginShell = null;
	
	/**
	 * Null until a caller sets it, so getCmdClazzParameterName returns null before that call.
	 */
	private CmdClazzParameterNameIF name = null;
	
	public LoginShell(String loginShell) {
		// Stored unchanged, with no check for null or that the shell exists.
		this.loginShell = loginShell;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.InstallationParameter#getHdbInstOption()
	 */
	public HdbInstOption getHdbInstOption() {
		return HdbInstOption.SHELL;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#getValue()
	 */
	public String getValue() {
		return loginShell;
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
