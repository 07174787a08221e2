/*
 * A HashMap from parameter name to parameter in which get throws HdbException for a missing key
 * instead of returning null, and putAll treats an empty value as a removal. The typed get accepts
 * only the name's own reference class before casting. isSet and getOptions read string values from
 * entries, the latter splitting ADD_OPTIONS on commas.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.util.HashMap;
import java.util.Map;

public class CmdClazzParameterMap extends HashMap<CmdClazzParameterNameIF, CmdClazzParameter> {

	private static final long serialVersionUID = -170637807600123827L;


	/**
	 * Returns the value of the specified key.
	 */
	public CmdClazzParameter get(CmdClazzParameterNameIF name) {
		if ( !this.containsKey(name) ) {
			throw new HdbException(name + " Mandatory CmdClazzParameter not set!");
		}
		return super.get(name);
	}


	/**
	 * Returns the value of the specified key.
	 */
	public <T extends CmdClazzParameter> T get(CmdClazzParameterNameIF name, Class<T> parameterClass) {
		// Identity comparison rejects a superclass or interface of the reference class as well,
		// which keeps the cast below from failing.
		if ( name.getReferenceClass() != parameterClass ) {
			throw new HdbException("Parameter class must be equal to parameter reference class.");
		}
		CmdClazzParameter cmdClazzParameter = get(name);
		return parameterClass.cast(cmdClazzParameter);
	}


	@Override
	public void putAll(Map<? extends CmdClazzParameterNameIF, ? extends CmdClazzParameter> arg0) {
		for ( Entry<? extends CmdClazzParameterNameIF, ? extends CmdClazzParameter> newParameter : arg0.entrySet() ) {
			CmdClazzParameterNameIF parameterName = newParameter.getKey();
			CmdClazzParameter parameterValue = newParameter.getValue();
			String value = parameterValue.getValue();
			// An empty value removes the key; put is not overridden and would store it.
			if ( value.isEmpty() ) {
				super.remove( parameterName );
			} else {
				super.put( parameterName, parameterValue );
			}
		}
	}


	public boolean isSet(CmdClazzParameterNameIF parameterName, String parameterValue) {
		boolean isSet = false;
		// containsKey is checked first because this get throws on a missing key; the comparison
		// ignores case.
		if ( this.containsKey(parameterName) && parameterValue.equalsIgnoreCase( this.get(parameterName).getValue() ) ) {
			isSet = true;
		}
		return isSet;
	}


	public String[] getOptions() {
		String options = null;
		if ( this.containsKey(CmdClazzParameterName.ADD_OPTIONS) ) {
			options = this.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
			options = options.trim();
			// Only the whole string is trimmed, so "a, b" gives "a" and " b".
			return options.split(",");
		}
		return null;
	}


}
