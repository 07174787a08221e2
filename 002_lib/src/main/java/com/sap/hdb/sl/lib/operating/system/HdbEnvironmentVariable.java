/*
 * Pairs a name object and a value object with a flag that records whether the variable was found
 * in the environment; toString renders NAME=value.
 */
package com.sap.hdb.sl.lib.operating.system;

/**
 * class to provide HdbEnvironmentVariable with name and value
 */
public class HdbEnvironmentVariable {
	
	private HdbEnvironmentVariableName name = null;
	private HdbEnvironmentVariableValue value = null;
	/**
	 * Defaults to false; the factory sets it through isSet(boolean) after building the variable.
	 */
	boolean isSetInEnvironment = false;
	
	public HdbEnvironmentVariable(HdbEnvironmentVariableName name, HdbEnvironmentVariableValue value){
		this.name = name;
		this.value = value;
	}
	
	@Override
	public String toString(){
		return name.get() + "=" + value.get();
	}

	public HdbEnvironmentVariableName getName() {
		return name;
	}

	public HdbEnvironmentVariableValue getValue() {
		return value;
	}
	
	public void isSet(boolean parameter){
		isSetInEnvironment = parameter;
	}
	
	public boolean isSet(){
		return isSetInEnvironment ;
	}

}
