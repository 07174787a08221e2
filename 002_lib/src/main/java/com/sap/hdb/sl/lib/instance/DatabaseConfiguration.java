package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.Locale;

/**
 * This class represents access to the database configuration (that means
 * the modification of  ini files like indexserver.ini or global.ini).
 * 
 *
 */
public class DatabaseConfiguration {

	public enum ConfigFileName {
		INDEXSERVER_INI, GLOBAL_INI, XSENGINE_INI, EXECUTOR_INI, DAEMON_INI, EXTENSIONS_INI,
		PREPROCESSOR_INI, LOCALCLIENT_INI, FILTER_INI, SCRIPTSERVER_INI,
		STATISTICSSERVER_INI, ATTRIBUTES_INI, NAMESERVER_INI;

		/**
		 * This method overrides {@code Enum.toString()}. Enum entries
		 * will be converted to their associated INI file names.
		 * 
		 * @return The literal value of the existing configuration file name.
		 */
		@Override
		public String toString() {
			// GLOBAL_INI becomes "global.ini". This text is put straight into SQL as FILE_NAME, so
			// it must match the real ini file name.
			String result = super.toString();
			result = result.toLowerCase(Locale.ENGLISH);
			result = result.replace("_", ".");
			return result;
		}

		/**
		 * @param string The INI file name, e.g. global.ini.
		 * @return The enum value for the relevant INI file, or null for an unknown one.
		 */
		public static ConfigFileName fromString(String string) {
			// This is the inverse of toString: "global.ini" gives GLOBAL_INI.
			try {
				return ConfigFileName.valueOf(string.replace(".", "_").toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	private JdbcConnection connection = null;
	private ConfigFileName fileName = null;

	/**
	 * Constructor.
	 * @param connection The database connection is used.
	 * @param connectUser The user is used for the connection.
	 * @param configFileName In which file the configuration is located.
	 */
	public DatabaseConfiguration(final JdbcConnection connection, final DatabaseUser connectUser, final ConfigFileName configFileName) {
		// This changes the connect user on the caller's connection object itself, not on a copy,
		// so later users of that connection see the change.
		connection.setConnectUser(connectUser);
		this.connection = connection;
		this.fileName = configFileName;
	}

	/**
	 * Returns the specified section from an configuration INI file
	 * @return The section, depending on whether the database is MultiDB or SingleDB.
	 */
	public DatabaseConfigurationSection getSection(final String sectionName) {
		// The section class is chosen on every call, from what the connection reports at that
		// moment.
		if(connection.isMultiDB()){
			return new DatabaseConfigurationSectionMultiDB(connection, fileName, sectionName);
		}else{
			return new DatabaseConfigurationSectionSingleDB(connection, fileName, sectionName);
		}
	}
}
