package com.sap.hdb.sl.lib.instance;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface for section of configuration inifiles
 * 
 *
 */
public interface DatabaseConfigurationSection {
	
	/**
	 * Check if parameter is explicit set in HANA configuration
	 * @param name as String
	 * @return true if parameter is explicit set, else false
	 */
	public boolean isParameterSet(String name);
	
	/**
	 * Returns the config parameter from HANA
	 * @param name as String
	 * @return Parameters values if available, returns default value, if parameter is not set
	 */
	public String getParameterValue(String name, String default_value);
	
	/**
	 * Returns the config parameter from HANA if explicit set, returns null otherwise
	 * @param name as String
	 * @return Parameters values if available, returns null, if parameter is not set
	 */
	public String getParameterValue(String name);
	
	/**
	 * Sets the config parameter in HANA
	 * @param name as String
	 * @param value which should be set
	 */
	public void setParameter(String name, String value);
	
	/**
	 * Unsets the config parameter in HANA, if parameter is set
	 * @param name as String
	 */
	public void unsetParameter(String name);
	
	/**
	 * Returns all available parameter values from HANA
	 * @param parameterNames as String Array
	 * @return a map with all parameter values, only parameters which are set are returned
	 */
	public HashMap<String, String> getParameters(String[] parameterNames);
	
	/**
	 * Sets all parameters from the given Map in HANA
	 * @param parameterBackup as HashMap
	 */
	public void setParameters(Map<String, String> parameterBackup);

}
