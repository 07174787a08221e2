/*
 * An ArrayList of environment variables with lookups keyed by the enum base names. contains tests
 * a name prefix, get(name) needs an exact match, and get(name, clazzName) needs both the prefix
 * and a class-name suffix.
 */
package com.sap.hdb.sl.lib.operating.system;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzNameIF;

import java.util.ArrayList;

/**
 * class to provide a  new list of HDB specific environment variables 
 */
public class HdbEnvironmentVariableList extends ArrayList<HdbEnvironmentVariable> {
	private static final long serialVersionUID = 2200106832494222310L;

	public boolean contains(HdbEnvironmentVariableName.EnvironmentVariableName varName){
		boolean contains = false;
		for (HdbEnvironmentVariable variable : this) {
			String name = variable.getName().get();
			// This is a prefix test, so HDB_INSTALLATION_PARAMETER_X also counts as containing
			// HDB_INSTALLATION_PARAMETER.
			if ( name.startsWith(varName.toString())) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public HdbEnvironmentVariableList get(HdbEnvironmentVariableName.EnvironmentVariableName name){
		HdbEnvironmentVariableList result = new HdbEnvironmentVariableList();
		
		for (HdbEnvironmentVariable variable : this) {
			// Exact comparison; names are upper-cased when constructed, so they compare equal to
			// the upper-case enum names.
			if (variable.getName().get().equals(name.toString())) {
				result.add(variable);
			}
		}

		return result;
	}
	
	public HdbEnvironmentVariableList get(HdbEnvironmentVariableName.EnvironmentVariableName name, CmdClazzNameIF clazzName){
		HdbEnvironmentVariableList result = new HdbEnvironmentVariableList();
		
		for (HdbEnvironmentVariable variable : this) {
			String varName = variable.getName().get();
			String givenName = name.toString();
			// A stored name such as HDB_CMD_CLAZZ_PARAMETER_X matches when the given base name is
			// its prefix and the clazzName string is its suffix.
			if ( varName.startsWith(givenName) && varName.endsWith( clazzName.toString() ) ) {
				result.add(variable);
			}
		}
		
		return result;
	}
}
