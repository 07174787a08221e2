/*
 * Wraps a container group name as a command parameter whose value and string form are the name as
 * given, with no validation. It can be built from a plain string or from the
 * HDI_CONTAINER_GROUP_NAME entry of a parameter map.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class HdiContainerGroupName implements CmdClazzParameter {
	private String containerGroupName;
	/**
	 * Null until setCmdClazzParameterName is called.
	 */
	private CmdClazzParameterNameIF parameterName;
	
	public HdiContainerGroupName(String name) {
		this.containerGroupName = name;
	}

	public HdiContainerGroupName(CmdClazzParameterMap parameters) {
		// Takes the entry's value once at construction; later changes to the map do not affect
		// this object.
		this(parameters.get(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME).getValue());
	}
	
	@Override
	public String getValue() {
		return containerGroupName;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.parameterName = name;
	}
	
	@Override
	public String toString() {
		return this.containerGroupName;
	}
}
