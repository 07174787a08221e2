/*
 * Wraps a sapmnt directory path as both a command parameter and the installation parameter tied to
 * the SAPMNT option; the path is returned exactly as given, and the parameter name stays null
 * until setCmdClazzParameterName is called.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class SapmntDirectory implements CmdClazzParameter, InstallationParameter {
	
	String path = null;
	private CmdClazzParameterNameIF parameterName = null;

	public SapmntDirectory(String path) {
		this.path = path;
	}
		
	@Override
	public HdbInstOption getHdbInstOption() {
		return HdbInstOption.SAPMNT;
	}

	@Override
	public String getValue() {
		return this.path;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF parameterName) {
		this.parameterName = parameterName;
	}
}
