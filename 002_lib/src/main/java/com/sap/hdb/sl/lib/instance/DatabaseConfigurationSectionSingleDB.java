package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides access to ini files in HANA DB for SingleDB mode
 * 
 *
 */
public class DatabaseConfigurationSectionSingleDB implements DatabaseConfigurationSection {

	private JdbcConnection connection = null;
	private String sectionName = null;
	private DatabaseConfiguration.ConfigFileName fileName = null;
	
	/**
	 * Constructor.
	 * @param connection The connection is used.
	 * @param fileName The configuration file.
	 * @param sectionName The specific config section
	 */
	protected DatabaseConfigurationSectionSingleDB(final JdbcConnection connection, final DatabaseConfiguration.ConfigFileName fileName, final String sectionName) {
		this.connection = connection;
		this.sectionName = sectionName;
		this.fileName = fileName;
	}
	
	/**
	 * Check if parameter is explicit set in HANA configuration
	 * @param name as String
	 * @return true if parameter is explicit set, else false
	 */
	@Override
	public boolean isParameterSet(final String name) {
		// Because reads fall back to the DEFAULT layer, a parameter that has only a default value
		// also counts as set.
		final String result = getParameterValue(name);
		return result != null;
	}
	
	/**
	 * Returns the config parameter from HANA
	 * @param name as String
	 * @return Parameters values if available, returns default value, if parameter is not set
	 */
	@Override
	public String getParameterValue(String name, String default_value){
		String value = getParameterValue(name);
		// The default replaces only null. An empty string stored in the database is returned as it
		// is.
		if(null == value && default_value != null) {
			value = default_value; 
		} 
		return value;
	}
	
	/**
	 * Returns the config parameter from HANA, read from M_INIFILE_CONTENTS
	 * @param name as String
	 * @return Parameters values if available, returns null if parameter is not set
	 */
	@Override
	public String getParameterValue(String name) {
		
		connection.setLogging(false);
		
		// Determine the master/coordinator host
		final List<String> host = connection.executeSQLCommand("SELECT HOST FROM \"PUBLIC\".\"M_LANDSCAPE_HOST_CONFIGURATION\" WHERE HOST_STATUS = 'OK' AND INDEXSERVER_ACTUAL_ROLE IN ('MASTER', 'COORDINATOR')");
		String master = null;
		// With no master or coordinator row, or with several, the HOST layer is skipped.
		if(host.size() == 1) {
			master = host.get(0);
		}

		List<String> result = Collections.emptyList();

		// Layers are read in the order HOST, SYSTEM, DEFAULT
		if(master != null) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'HOST' AND HOST = '" + master + "'");
		}
		if(result.size() == 0) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'SYSTEM'");
		}
		// there is a special handling for "minimal_password_length" when checking result. 
		if(result.size() == 0 || !validate(getValue(result), name)) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'DEFAULT'");
		}
		connection.setLogging(true);
		return getValue(result);
	}

	/**
	 * Sets the config parameter in HANA
	 * @param name as String
	 * @param value which should be set
	 */
	@Override
	public void setParameter(final String name, final String value) {
		// The comparison is case-sensitive. The write goes to the SYSTEM layer, but a HOST-layer
		// value still takes precedence when read.
		if(isParameterSet(name) && getParameterValue(name).equals(value)) {
			localLogger("HANA parameter '" + name + "' has already value '" + value + "'. Therefore, the parameter does not need to be set explicitly.");
		} else {
			connection.executeSQLCommand("ALTER SYSTEM ALTER CONFIGURATION ('" + fileName + "', 'SYSTEM' ) SET ('" + quoteLiteral(sectionName) + "', '" + quoteLiteral(name) + "') = '"+ quoteLiteral(value) + "' WITH RECONFIGURE");
		}
	}

	/**
	 * Unsets the config parameter in HANA, if parameter is set
	 * @param name as String
	 */
	@Override
	public void unsetParameter(String name) {
		if(isParameterSet(name)) {
			connection.executeSQLCommandNoReslt("ALTER SYSTEM ALTER CONFIGURATION ('" + fileName + "','SYSTEM') UNSET ('" + sectionName + "','" + name + "') WITH RECONFIGURE");
		} else {
			localLogger("HANA parameter '" + name + "' is not set. Nothing to do for unset.");
		}
	}

	/**
	 * Returns all available parameter values from HANA (returns only those
	 * which are set)
	 * @param parameterNames as String Array
	 * @return a map with all parameter values, only parameters which are set are returned
	 */
	@Override
	public HashMap<String, String> getParameters(final String[] parameterNames) {
		final HashMap<String, String> parameterBackup = new HashMap<>();
		for(final String name : parameterNames) {
			// Parameters that have only a default value are included too. Restoring them writes
			// them to the SYSTEM layer.
			if (isParameterSet(name)) {
				parameterBackup.put(name, getParameterValue(name));
			}
		}
		return parameterBackup;
	}

	/**
	 * Sets all parameters from the given Map in HANA
	 * @param parameterBackup as HashMap
	 */
	@Override
	public void setParameters(final Map<String,String> parameterBackup) {
		for (final Map.Entry<String,String> e : parameterBackup.entrySet()) {
			setParameter(e.getKey(), e.getValue());
		}
	}
	
	/* Use this method to validate single configuration parameter values.
	 */
	private boolean validate(String value, String parameterName) {
		boolean ok = true;
		// Only this parameter is checked; every other name passes. A null value also fails the
		// parse.
		if ("minimal_password_length".equals(parameterName)) {
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {		
				localLogger(new StringBuilder().append("Unexpected value '").append(value).append("' for configuration parameter '").append(parameterName)
						.append("' found, using default configuration value instead.")
						.append(" See the SAP HANA Administration Guide and correctly set the configuration parameter.").toString());
				ok = false;
			}
		}
		return ok;
	}
	
	private String getValue(List<String> result) {
		// One row gives that value and two rows give the second. Zero rows, or three or more, give
		// null.
		if(result.size() == 1){
			return result.get(0);
		} else if (result.size() == 2){
			// with two results the second one is taken
			return result.get(1);
		} else {
			return null;
		}
	}

	private static String quoteLiteral(final String text) {
		return text == null ? null : text.replace("'", "''");
	}

	private void localLogger(final String logText) {
		LogFactory.writeLogEntry(getClass(), logText);
	}
}
