/*
 * A single named value passed to a command class; its name can be reassigned.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public interface CmdClazzParameter{
	public String getValue();
	public CmdClazzParameterNameIF getCmdClazzParameterName();
	public void setCmdClazzParameterName(CmdClazzParameterNameIF parameterName);
}
