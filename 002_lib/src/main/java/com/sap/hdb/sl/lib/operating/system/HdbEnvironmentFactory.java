/*
 * Reads environment variables from a map set through setEnv or, by default, from the process
 * environment, and wraps them as HdbEnvironmentVariable objects. getHdbVariables returns every
 * variable whose upper-cased name starts with HDB_, each marked as set. getVariable looks up one
 * exact name and, when it is missing, returns a variable marked unset with an empty value.
 */
package com.sap.hdb.sl.lib.operating.system;

import java.util.Locale;
import java.util.Map;

/**
 * class to provide factory to create environment variables
 */
public class HdbEnvironmentFactory {
	private static final String HDB_PREFIX = "HDB_";
	
	/**
	 * Static and shared by all callers. Once getEnv has cached System.getenv here, a later setEnv
	 * replaces it, and setEnv(null) makes the next call read the process environment again.
	 */
	private static Map<String, String> ENV = null;
	
	public static void setEnv(Map<String, String> envDouble){
		ENV= envDouble;
	}
	
	public static HdbEnvironmentVariableList getHdbVariables(){
		
		HdbEnvironmentVariableList variables = new HdbEnvironmentVariableList();
		
		HdbEnvironmentVariable newVariable = null;
		
		Map<String, String> environment = getEnv();
		
		for (Map.Entry<String, String> variable : environment.entrySet()) {
			String varName = variable.getKey();
			// Upper-casing with Locale.ENGLISH makes the prefix test case-insensitive: hdb_x
			// becomes HDB_X and is included.
			varName = varName.toUpperCase(Locale.ENGLISH);
			
			if (varName.startsWith(HDB_PREFIX) ) {
				newVariable = getNewVariable(varName, variable.getValue());
				newVariable.isSet(true);
				variables.add(newVariable);
			}

		}
		
		return variables;
	}
	
	// falls back to the process environment unless one was set via setEnv
	private static Map<String, String> getEnv(){
		if (null == ENV) {
			ENV = System.getenv();
		}
		
		return ENV;
	}
	
	private static  HdbEnvironmentVariable getNewVariable(String name, String value){
		return new HdbEnvironmentVariable( new HdbEnvironmentVariableName(name), new HdbEnvironmentVariableValue(value) );
	}
	
	public static HdbEnvironmentVariable getVariable(String variableName){
		HdbEnvironmentVariable variable = null;
		Map<String, String> environment = getEnv();

    	// The name is used exactly as given, so whether case matters depends on the map's own
    	// lookup.
    	if (environment.containsKey(variableName)) {
    		variable = new HdbEnvironmentVariable(new HdbEnvironmentVariableName(variableName), new HdbEnvironmentVariableValue(environment.get(variableName)));
    		variable.isSet(true);
    	}
		
    	else {
    		variable = new HdbEnvironmentVariable(new HdbEnvironmentVariableName(variableName), new HdbEnvironmentVariableValue());
    		variable.isSet(false);
    	}
		
		return variable;
	}

}
