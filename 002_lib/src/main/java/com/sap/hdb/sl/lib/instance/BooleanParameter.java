/*
 * Parses text into a boolean command parameter and exposes it both as a boolean and as a string.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class BooleanParameter implements CmdClazzParameter {

	private final boolean parameter;
	private CmdClazzParameterNameIF cmdClassParameterName;
	
	public BooleanParameter(String parameter) {
		// Boolean.parseBoolean gives true only for "true" in any case; null, empty or other text
		// give false.
		this.parameter = Boolean.parseBoolean(parameter);
	}

	@Override
	public String getValue() {
		// Yields "true" or "false", so input like "TRUE" comes back as "true".
		return String.valueOf(this.parameter);
	}

	public boolean getBooleanValue() {
		return this.parameter;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return this.cmdClassParameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF cmdClassParameterName) {
		this.cmdClassParameterName = cmdClassParameterName;

	}

}
