/*
 * Holds one parameter's raw String value together with the name it was parsed for. The public
 * one-String constructor is what the factory's reflection lookup requires, and the name stays null
 * until setCmdClazzParameterName is called.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class CmdClazzParameterImpl implements CmdClazzParameter {


	private String value = null;
	private CmdClazzParameterNameIF name = null;

	/**
	 * Creates a CmdClazzParameterImpl instance with parameter value.
	 * @param value
	 */
	public CmdClazzParameterImpl(String value) {
		super();
		this.value = value;
	}


	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return this.name;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.name = name;
	}







}
