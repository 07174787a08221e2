package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reports which entries of the default configuration table need setting on the connected database,
 * based on its basis release.
 */
public class DatabaseConfigurationsHelper {

	// entries: ini file, section, parameter, expected value, from basis release, to basis release
	static String[][] defaultConfigurations = {
			{ "INDEXSERVER.INI", "dynamic_result_cache", "enable_implicit_match", "true", "754", "754" },
			{ "INDEXSERVER.INI", "sqlscript", "enable_builtin_procedure_get_objects_in_ddl_statement", "true", "753", "754" } };

	/**
	 * An entry is reported only if it carries a from-release, the basis release is above zero and
	 * within the entry's from/to range, and the stored value differs from the expected one,
	 * compared ignoring case. Example: at basis 753, only the sqlscript entry (753 to 754)
	 * qualifies; at 754, both do.
	 */
	public static ArrayList<String[]> checkConfigurations(JdbcConnection connection, DatabaseSqlUser sqlUser) {

		ArrayList<String[]> configs = getConfigurations(connection, sqlUser);
		ArrayList<String[]> missingConfigurations = new ArrayList<String[]>();
		// check for each configuration whether the entry is missing or has to be
		// altered
		for (String[] configuration : configs) {
			DatabaseConfiguration config = new DatabaseConfiguration(connection, sqlUser,
					DatabaseConfiguration.ConfigFileName.fromString(configuration[0]));
			// The parameter is read before the release check, so every entry costs a read even
			// when its release range excludes it.
			DatabaseConfigurationSection section = config.getSection(configuration[1]);
			String paramValue = section.getParameterValue(configuration[2]);
			// check if the entry applies to this basis release
			if (configuration.length > 4) {
				int basis = BasisUtils.checkCVERSBasisRelease(connection, sqlUser);
				// A basis release of zero or below reports nothing for any entry, and nothing is
				// logged for it.
				if (basis > 0) {
					int from_basis = Integer.parseInt(configuration[4]);
					// don't call set configuration for older systems and when the entry already
					// exists
					if (from_basis <= basis && (paramValue == null || !paramValue.equalsIgnoreCase(configuration[3]))) {
						// if to_basis is not set, the validation will only be based on from_basis
						// attribute
						if (configuration.length > 5) {
							int valid_to_basis = Integer.parseInt(configuration[5]);
							// checking if the final basis is between from and to basis
							if (basis <= valid_to_basis
									&& (paramValue == null || !paramValue.equalsIgnoreCase(configuration[3]))) {
								missingConfigurations.add(configuration);
							}
						} else {
							missingConfigurations.add(configuration);
						}
					} else {
						LogFactory.writeLogEntry(DatabaseConfigurationsHelper.class,
								"Configuration already done or not needed: " + Arrays.toString(configuration));
					}
				}
			}
		}
		return missingConfigurations;
	}

	/**
	 * The list holds the same arrays as defaultConfigurations, so changing an element of a
	 * returned entry changes the defaults.
	 */
	public static ArrayList<String[]> getConfigurations(JdbcConnection connection, DatabaseUser sqlUser) {
		
		ArrayList<String[]> configs = new ArrayList<String[]>();
				
		for (String[] defaultConfig : defaultConfigurations) {
			configs.add(defaultConfig);
		}
		
		return configs;
	}

}
