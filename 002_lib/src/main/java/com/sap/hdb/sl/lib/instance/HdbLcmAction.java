/*
 * Carries an action string both as a command parameter and as an installation parameter mapped to
 * the ACTION option. The value is stored as given, without validation, and the parameter name
 * stays null until set.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class HdbLcmAction implements CmdClazzParameter, InstallationParameter {
	/**
	 * Package-private, so other classes in this package can read or replace the value directly.
	 */
	String value = null;
	private CmdClazzParameterNameIF parameterName = null;

	public HdbLcmAction(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return this.parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.parameterName = name;
	}

	@Override
	public HdbInstOption getHdbInstOption() {
		return HdbInstOption.ACTION;
	}

}
