package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and changes the "password policy" configuration section. Static helpers take a connection
 * each time; an instance is bound to one connection and one system user.
 */
public class PasswordPolicy {

	public enum PasswordProperty{
		/**
		 * First argument: whether a configuration value can switch the property off. Second
		 * argument: that value. Constants with false are skipped by both disableCurrentPolicy
		 * methods.
		 */
		MAXIMUM_PASSWORD_LIFETIME(false, null),
		MINIMUM_PASSWORD_LIFETIME(true, "0"),
		MAXIMUM_UNUSED_PRODUCTIVE_PASSWORD_LIFETIME(false, null),
		LAST_USED_PASSWORDS (true, "0");
		
		private String disabledValue;
		/**
		 * Null for every constant as declared, since only the two-argument constructor is used.
		 * hasDisableOptionalValue is therefore false for all of them.
		 */
		private String disabledOptionalValue;
		private boolean hasDisableValue = false;

		/**
		 * 
		 * @param useForDisabling whether or not the password property could be disabled
		 * @param disabledValue the string value to disable the option
		 */
		PasswordProperty(boolean useForDisabling, String disabledValue){
			this.hasDisableValue = useForDisabling;
			this.disabledValue = disabledValue;
		}
		
		/**
		 * 
		 * @param useForDisabling whether or not the password property could be disabled
		 * @param disabledValue the string value to disable the option
		 * @param disabledOptionalValue the string value to disable the option if the property is optional, e.g. use the global default value
		 */
		PasswordProperty(boolean useForDisabling, String disabledValue, String disabledOptionalValue){
			this.hasDisableValue = useForDisabling;
			this.disabledValue = disabledValue;
			this.disabledOptionalValue = disabledOptionalValue;
		}
		
		public String toString(){
			// The lowercase form is the configuration parameter name. For example,
			// MINIMUM_PASSWORD_LIFETIME becomes "minimum_password_lifetime".
			return super.toString().toLowerCase(Locale.ENGLISH);
		}
		
		/**
		 * returns the configuration value to disable/bypass the property
		 * @return parameter value
		 */
		public String getDisabledValue(){
			return this.disabledValue;
		}
		
		/**
		 * tells whether or not the property could be disabled/bypassed by setting a value
		 * @return true if a value for disabling exists
		 */
		public boolean hasDisableValue(){
			return this.hasDisableValue;
		}
		
		/**
		 * returns the configuration value to disable/bypass the optional password property
		 * @return parameter value
		 */
		public String getDisabledOptionalValue(){
			return this.disabledOptionalValue;
		}
		
		/**
		 * tells whether or not the optional property has a value to disable
		 * @return true if a value for disabling exists
		 */
		public boolean hasDisableOptionalValue(){
			return this.disabledOptionalValue!=null;
		}
	}

	/**
	 * Disable current password policy by setting the parameters to disabled value.
	 * As the default parameters of the password policy are defined as optional parameter, 
	 * using this function can be used to disable the password policy.
	 * @param systemUser the system user information
	 * @param connection a JDBC connection
	 */
	public static void disableCurrentPolicy(JdbcConnection connection, DatabaseSystemUser systemUser){
		DatabaseConfigurationSection section = getPolicyConfigurationSection(connection, systemUser);
		
		// Only properties with a disable value are written. As declared, minimum_password_lifetime
		// and last_used_passwords are each set to "0".
		for(PasswordProperty property : PasswordProperty.values()){
			if(property.hasDisableValue()){
				try {
					section.setParameter(property.toString(), property.getDisabledValue());
				} catch (HdbException ex) {
					// unsupported parameter: fall back to the optional disable value if there is one
					if (property.hasDisableOptionalValue()) {
						section.setParameter(property.toString(), property.getDisabledOptionalValue());
					}
					else {
						// Rethrowing stops the loop. Properties already written stay changed and
						// later ones are not written.
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * Disable current password policy by setting the parameters to disabled values.
	 * <br>you should only use this mehtod, if you want disable all password policy settings without restoring them.
	 * @param systemUser the system user information
	 * @param sqlUser    the system user to be used to set the current password policy
	 * @param connection a JDBC connection
	 */
	public static void disableCurrentPolicy(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser){
		//set parameters that allows setting
		disableCurrentPolicy(connection,systemUser);

		//set the parameters for the user group of the sql user
		for(PasswordProperty property : PasswordProperty.values()){
			if(property.hasDisableValue()){
				try{
					// Passes name(), the uppercase constant name, not the lowercase configuration
					// key used by the section calls.
					sqlUser.setUserGroupPolicyValue(connection, property.name(), property.getDisabledValue());
				}catch(HdbException ex){
					// unsupported parameter: fall back to the optional disable value if there is one
					if (property.hasDisableOptionalValue()) {
						sqlUser.setUserGroupPolicyValue(connection, property.name(), property.getDisabledOptionalValue());
					}
					else {
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * Changes password policy to the given parameters.
	 * As the default parameters the password policy are defined as optional parameters, 
	 * using this function can be used to restore the password policy.
	 * @param systemUser the system user information
	 * @param parameterBackup the map with new password parameters
	 * @param connection a JDBC connection
	 */
	public static void setPolicy(JdbcConnection connection, DatabaseSystemUser systemUser, Map<String, String> parameterBackup){
		DatabaseConfigurationSection section = getPolicyConfigurationSection(connection, systemUser);

		// The map is written as given. Keys must be the lowercase parameter names, as produced by
		// getCurrentPolicy.
		section.setParameters(parameterBackup);
	}

	/**
	 * Return a map with the current password policy parameters for the system user. 
	 * If the parameters are not set by the system user, nothing will be returned for this parameter.
	 * @param systemUser used system user to get the current password policy
	 * @param connection a JDBC connection
	 * @return a map that contains pure parameters name with the parameter value
	 */
	public static HashMap<String, String> getCurrentPolicy(JdbcConnection connection, DatabaseSystemUser systemUser){
		DatabaseConfigurationSection section = getPolicyConfigurationSection(connection, systemUser);
		
		List<String> parameterNames = new ArrayList<String>();
		for(PasswordProperty property : PasswordProperty.values()){
			// Requests all four properties by lowercase name, so the returned map can be passed
			// straight back to setPolicy.
			parameterNames.add(property.toString());
		}
		
		return section.getParameters(parameterNames.toArray(new String[parameterNames.size()]));
	}

	/**
	 * Return the parameter value of the password policy.
	 * @param parameterName name of the parameter that should be returned.
	 * @param connection a JDBC connection
	 * @param systemUser used system user to get the current password policy
	 * @return the parameter value
	 */
	public static String getParameterValue(JdbcConnection connection, DatabaseSystemUser systemUser, String parameterName) {
		DatabaseConfigurationSection section = getPolicyConfigurationSection(connection, systemUser);
		return section.getParameterValue(parameterName);
	}

	/**
	 * Return the parameter value of the password policy of the system database.
	 * @param parameterName name of the parameter that should be returned.
	 * @param connection a JDBC connection
	 * @param systemUser used system user to get the current password policy
	 * @return the parameter value
	 */
	public static String getSystemDbParameterValue(JdbcConnection connection, DatabaseSystemUser systemUser, String parameterName) {
		DatabaseConfigurationSection section = getSystemDbPolicyConfigurationSection(connection, systemUser);
		return section.getParameterValue(parameterName);
	}

	private static DatabaseConfigurationSection getPolicyConfigurationSection(JdbcConnection connection, DatabaseSystemUser systemUser){
		// This section comes from indexserver.ini. The system database variant below reads the
		// same section name from nameserver.ini.
		DatabaseConfiguration configuration = new DatabaseConfiguration(connection, systemUser, DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
		return configuration.getSection("password policy");
	}

	private static DatabaseConfigurationSection getSystemDbPolicyConfigurationSection(JdbcConnection connection, DatabaseSystemUser systemUser){
		DatabaseConfiguration configuration = new DatabaseConfiguration(connection, systemUser, DatabaseConfiguration.ConfigFileName.NAMESERVER_INI);
		return configuration.getSection("password policy");
	}

	private JdbcConnection connection = null;
	
	private DatabaseSystemUser systemUser = null;
	
	public PasswordPolicy(JdbcConnection connection, DatabaseSystemUser systemUser) {
		this.connection = connection;
		this.systemUser = systemUser;
	}
	
	public void disableProperty(PasswordProperty property, DatabaseSqlUser sqlUser) {
		// Every instance call first switches the connection to the system user. That switch is
		// still in effect after the call returns.
		this.connection.setConnectUser(this.systemUser);
		switch (property) {
			case MAXIMUM_PASSWORD_LIFETIME:
			case MINIMUM_PASSWORD_LIFETIME:
			case MAXIMUM_UNUSED_PRODUCTIVE_PASSWORD_LIFETIME:
				// All three lifetime properties map to one statement, which turns off password
				// lifetime for this user as a whole.
				this.connection.executeSQLCommand("ALTER USER " + sqlUser.getName().get() + " DISABLE PASSWORD LIFETIME");
				break;
			case LAST_USED_PASSWORDS:
				// Only this property changes the shared configuration rather than the single user.
				DatabaseConfigurationSection section = PasswordPolicy.getPolicyConfigurationSection(this.connection, this.systemUser);
				// As declared, LAST_USED_PASSWORDS has a disable value, so the throw below is
				// reached only if the constant's arguments change.
				if(property.hasDisableValue()){
					section.setParameter(property.toString(), property.getDisabledValue());
				}else{
					throw new HdbException(property + " Property has no disable value!");
				}
				break;
			default:
				throw new HdbException(property + " Can't disable password property!");
		}
		
	}
	
	public String getValue(PasswordProperty property, DatabaseSqlUser sqlUser) {
		
		// For LAST_USED_PASSWORDS this empty string is returned, never null, so isPropertyDisabled
		// reports false for it.
		String value = "";
		this.connection.setConnectUser(this.systemUser);
		switch (property) {
			case MAXIMUM_PASSWORD_LIFETIME:
			case MINIMUM_PASSWORD_LIFETIME:
			case MAXIMUM_UNUSED_PRODUCTIVE_PASSWORD_LIFETIME:
				// Single quotes are doubled so the name stays inside the literal. For example, A'B
				// becomes 'A''B'. All three lifetime properties read the same column, and only the
				// first row is used.
				List<String> result = this.connection.executeSQLCommand("SELECT PASSWORD_CHANGE_TIME FROM SYS.USERS WHERE USER_NAME ='" + sqlUser.getName().get().replace("'", "''") + "'");
				value = result.get(0);
				break;
			default:
				break;
		}
		
		return value;
	}
	
	public boolean isPropertyDisabled(PasswordProperty property, DatabaseSqlUser sqlUser) {
		
		boolean disabled = false;
		String value = getValue(property, sqlUser);
		
		// A null PASSWORD_CHANGE_TIME is taken to mean password lifetime is disabled for the user.
		if(null == value){
			disabled = true;
		}
		
		return disabled;
	}

}
