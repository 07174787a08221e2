package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class handles the configurations for MultiDB scenario in HANA DB
 * 
 *
 */
public class DatabaseConfigurationSectionMultiDB implements DatabaseConfigurationSection {

	private JdbcConnection connection = null;
	private String sectionName = null;
	private DatabaseConfiguration.ConfigFileName fileName = null;

	/**
	 * Constructor.
	 * @param connection The connection is used.
	 * @param fileName The configuration file.
	 * @param sectionName The specific config section
	 */
	protected DatabaseConfigurationSectionMultiDB(final JdbcConnection connection, final DatabaseConfiguration.ConfigFileName fileName, final String sectionName) {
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
		final String result = getParameterValue(name);
		return result!= null;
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
	 * Returns the config parameter from HANA
	 * For indexserver.ini in a tenant database of version 2.00.040 or later, M_CONFIGURATION_PARAMETER_VALUES
	 * is used to read the configuration value, otherwise M_INIFILE_CONTENTS
	 * @param name as String
	 * @return Parameters values if available, returns null if parameter is not set
	 */
	@Override
	public String getParameterValue(String name) {

		// Tenant databases from 2.00.040 on read indexserver.ini through the landscape view. That
		// path skips the layer order and the minimal_password_length check.
		if (!connection.isConnectedToSystemDB() && connection.isProductVersionEqualOrGreaterThan("2.00.040") &&
				fileName.equals(DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI)) {
			return getParameterValueLandscape(name);
		}
		connection.setLogging(false);

		// Determine the master/coordinator host
		final List<String> host = connection.executeSQLCommand("SELECT HOST FROM \"PUBLIC\".\"M_LANDSCAPE_HOST_CONFIGURATION\" WHERE HOST_STATUS = 'OK' AND INDEXSERVER_ACTUAL_ROLE IN ('MASTER', 'COORDINATOR')");
		String master = null;
		// With no master or coordinator row, or with several, the HOST layer is skipped.
		if(host.size() == 1) {
			master = host.get(0);
		}

		List<String> result = Collections.emptyList();

		// Layers are read in the order HOST, DATABASE, SYSTEM, DEFAULT
		if(master != null) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'HOST' AND HOST = '" + master + "'");
		}
		if(result.size() == 0) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'DATABASE'");
		}
		if(result.size() == 0) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'SYSTEM'");
		}
		// there is a special handling for "minimal_password_length" when checking result. 
		if(result.size() == 0 || !validate(getValue(result), name)) {
			result = connection.executeSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_INIFILE_CONTENTS\" WHERE FILE_NAME = '"+ fileName + "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "' AND LAYER_NAME = 'DEFAULT'");
		}
		connection.setLogging(true);
		// Logging is turned back on here only after all the queries above have run.
		return getValue(result);
	}

	/**
	 * Read the config from M_CONFIGURATION_PARAMETER_VALUES.
	 * @param name as String
	 * @return the only value found, the second one if several are found, null if parameter is not set
	 */
	public String getParameterValueLandscape(String name) {

		connection.setLogging(false);

		// getting the indexserver port of this connection for filter result
		String port = null;
		List<String> ports = connection.executeSQLCommand("SELECT PORT FROM SYS.M_SERVICES WHERE SERVICE_NAME = 'indexserver'");
		// Only the first indexserver port listed is used. If there is none, the port stays
		// null and no port filter is added.
		if(ports.size() > 0) {
			port = ports.get(0);
		}

		// Get config from M_CONFIGURATION_PARAMETER_VALUES
		List<String> result = Collections.emptyList();
		String sql = "SELECT VALUE FROM \"PUBLIC\".\"M_CONFIGURATION_PARAMETER_VALUES\" WHERE FILE_NAME = '"+ fileName 
				+ "' AND SECTION = '" + sectionName + "' AND KEY = '" + name + "'";

		// Add first Index Server Port as additional filter
		if(null != port && !port.isEmpty()){
			sql += " AND PORT = '" + port + "'";
		}

		result = connection.executeSQLCommand(sql);

		connection.setLogging(true);
		if (result.size() == 1){
			// only one result, take this
			return result.get(0);
		} else if (result.size() >= 2){
			// several results, take the second value from the list
			return  result.get(1);
		} else {
			return null;
		}
	}

	/**
	 * Sets the config parameter in HANA
	 * @param name as String
	 * @param value which should be set
	 */
	@Override
	public void setParameter(final String name, final String value) {
		// The comparison is case-sensitive. The write always goes to the SYSTEM layer, but reads
		// prefer HOST and DATABASE, so a value set on those layers still wins afterwards.
		if(isParameterSet(name) && getParameterValue(name).equals(value)) {
			localLogger("HANA parameter '" + name + "' has already value '" + value + "'. Therefore, the parameter does not need to be set explicitly.");
		} else {
			final String stmnt = "ALTER SYSTEM ALTER CONFIGURATION ('" + fileName + "', 'SYSTEM' ) SET ('" + quoteLiteral(sectionName) + "', '" + quoteLiteral(name) + "') = '"+ quoteLiteral(value) + "' WITH RECONFIGURE";

			connection.executeSQLCommand(stmnt);
		}
	}

	/**
	 * Unsets the config parameter in HANA, if parameter is set
	 * @param name as String
	 */
	@Override
	public void unsetParameter(String name) {
		// Because reads fall back to the DEFAULT layer, a parameter that has only a default value
		// also counts as set.
		if(isParameterSet(name)) {
			final String stmnt = "ALTER SYSTEM ALTER CONFIGURATION ('" + fileName + "','SYSTEM') UNSET ('" + sectionName + "','" + name + "') WITH RECONFIGURE";
			connection.executeSQLCommand(stmnt);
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
			// Parameters that have only a default value are included too. Restoring them through
			// setParameters writes them to the SYSTEM layer.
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
		// Each entry goes through setParameter, so values that are already equal are skipped and
		// not written again.
		for (final Map.Entry<String,String> e : parameterBackup.entrySet()) {
			setParameter(e.getKey(), e.getValue());
		}
	}

	/* Use this method to validate single configuration parameter values.
	 */
	private boolean validate(String value, String parameterName) {
		boolean ok = true;
		// Only this parameter is checked; every other name passes. A null value also fails the
		// parse, which triggers the DEFAULT lookup.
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
