/*
 * Wraps a variable name upper-cased with Locale.ENGLISH and rejects a null or empty name with
 * HdbException. equals compares case-insensitively against another name, a string or an enum
 * constant. containsNoClazzName is true only when the name equals one of the three base names
 * exactly; endsWithClazzName and startsWith test a suffix and a prefix.
 */
package com.sap.hdb.sl.lib.operating.system;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzNameIF;

import java.util.Locale;

/**
 * class to provide HdbEnvironmentVariableName with the name as a String 
 */
public class HdbEnvironmentVariableName {
	
	public static enum EnvironmentVariableName {
		 HDB_INSTALLATION_PARAMETER, 
		 HDB_UNINSTALLATION_PARAMETER,
		 HDB_CMD_CLAZZ_PARAMETER
	}
	
	private String name = null;
	
	/* protected constructor so creation of instances only via HdbEnvironmentFactory */
	protected HdbEnvironmentVariableName(String name){
		if (null==name || name.length()==0) {
			// The message starts with the given name, so it reads null or an empty string followed
			// by the text.
			throw new HdbException(name + " Parameter name must not be null or blank!");
		}
		
		this.name = name.toUpperCase(Locale.ENGLISH);
	}
	
	@Override
	public boolean equals(Object o){
	    if (!(o instanceof HdbEnvironmentVariableName)){
	    	return false;
	    }
	    
	    HdbEnvironmentVariableName n = (HdbEnvironmentVariableName)o;
	    // The constructor never leaves name null, so the null branch is not taken for built
	    // instances.
	    return name == null ? n.name == null : name.equalsIgnoreCase(n.name);
	}

	public boolean equals(String s){
	    return name == null ? s == null : name.equalsIgnoreCase(s);
	}
	
	public boolean equals(EnvironmentVariableName e){
	    return name == null ? e == null : name.equalsIgnoreCase(e.toString());
	}
	
	public String get() {
		return name;
	}
	
	// a HDB environment variable containing no clazzname at all
	public boolean containsNoClazzName() {
		boolean containsNo = false;
		
		// The loop does not stop at a match; at most one constant can equal the name, so the
		// result is the same.
		for (EnvironmentVariableName variableName: EnvironmentVariableName.values()){
			if (variableName.toString().equalsIgnoreCase(name)) {
				containsNo = true;
			}
		}
		return containsNo;
	}
	
	public boolean endsWithClazzName(CmdClazzNameIF currentCmdClazzName){
		return name.endsWith(currentCmdClazzName.toString());
	}

	public boolean startsWith(EnvironmentVariableName variableName) {
		return name.startsWith(variableName.toString());
	}
	
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// The result is 31 plus the upper-cased name's hash, matching the case-insensitive equals
		// for names stored in upper case.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

}
