/*
 * Wraps an authoring schema name as a command parameter, built either from a plain string or from
 * the AUTHORING_SCHEMA_NAME entry of a parameter map. Neither constructor sets the parameter name,
 * so getCmdClazzParameterName returns null until setCmdClazzParameterName is called.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class AuthoringSchemaName implements CmdClazzParameter {

	private String authoringSchemaName;
	private CmdClazzParameterNameIF parameterName;

	public AuthoringSchemaName(String authoringSchemaName) {
		this.authoringSchemaName = authoringSchemaName;
	}
	
	public AuthoringSchemaName(CmdClazzParameterMap parameterMap) {
		// Delegates to the string constructor with the map entry's value.
		this(parameterMap.get(CmdClazzParameterName.AUTHORING_SCHEMA_NAME).getValue());
	}
	
	@Override
	public String getValue() {
		return this.authoringSchemaName;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return this.parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF cmdClassParameterName) {
		this.parameterName = cmdClassParameterName;
	}

	@Override
	public String toString() {
		// Returns the same text as getValue, so the name can be printed or concatenated directly.
		return this.authoringSchemaName;
	}
}
