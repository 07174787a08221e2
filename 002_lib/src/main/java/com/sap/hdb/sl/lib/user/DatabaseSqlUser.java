/*
 * Models a named SQL user and carries out its lifecycle over a JdbcConnection: existence check,
 * drop, create, password changes, creation time, and reading or writing user-group password
 * policy. Administrative steps first switch the connection to a given system user, while password
 * changes switch it to this user, so most calls change the connection's connect user as a side
 * effect. Authentication can use a password or an X.509 certificate held as a path and PEM text.
 * User names are upper-cased and quoted or escaped before they go into SQL.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.security.Sapgenpse;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatabaseSqlUser implements DatabaseUser {
    
	/**
	 * True for JDBC-based users; DatabaseHdbsqlUser sets it to false in its constructor, and
	 * useJdbc() exposes the value.
	 */
	protected boolean useJdbc = true; 
	public boolean useJdbc() {
		return useJdbc;
	}
	
	protected DatabaseSqlUserName name = null;
	private DatabaseSqlUserPassword password = null;
	
	//for USERGROUPS
	private String defaultUserGroup = "ABAPUSERGROUP";
	/**
	 * Cached group of this user, filled lazily by getUsergroup and reused by later policy reads
	 * and writes.
	 */
	private String currentUserGroup = null;
	
	//X.509 certificate authentication
	private String x509CertificatePath = null;
	private String x509PemString = null;
	
	protected DatabaseSqlUser() {
		
	}

	protected DatabaseSqlUser(DatabaseSqlUserName name) {
		this.name = name;
	}

	@Override
	public DatabaseSqlUserName getName() {
		return name;
	}

	@Override
	public DatabaseSqlUserPassword getPassword() {
		return password;
	}
	
	public void setPassword(DatabaseSqlUserPassword password) {
		this.password = password;
	}
	
	@Override
	public String toString() {
		return name.get();
	}

	/**
	 * Looks the user up in SYS.USERS with the name upper-cased and single quotes doubled, so abc
	 * is searched as ABC; exactly one row means it exists, any other row count means not.
	 */
	public boolean exists(JdbcConnection connection, DatabaseSystemUser systemUser) {
		boolean exist = false;

		String userName = this.name.get();
		userName = userName.toUpperCase(Locale.ENGLISH);

		connection.setConnectUser(systemUser);
		List<String> result = connection.executeSQLCommand("SELECT USER_NAME FROM SYS.USERS WHERE USER_NAME = '" + userName.replace("'", "''") + "'");

		//Exist
		if(result.size() == 1) {
			exist = true;
		}

		return exist;
	}

	/**
	 * Connected as the system user, drops this user and, through CASCADE, its dependent objects.
	 */
	public void dropUser(JdbcConnection connection, DatabaseSystemUser systemUser) {

		connection.setConnectUser(systemUser);
		connection.executeSQLCommandNoReslt("DROP USER " + quotedUserName() + " CASCADE");
	}

	/**
	 * Builds a delimited identifier: the name is upper-cased, embedded double quotes are doubled
	 * and the whole is wrapped in double quotes, so my"user becomes "MY""USER".
	 */
	private String quotedUserName() {
		return "\"" + this.name.get().toUpperCase(Locale.ENGLISH).replace("\"", "\"\"") + "\"";
	}

	/**
	 * An existing user of the same name is dropped first, so creation always starts from no
	 * existing user.
	 */
	public void recreateUser(JdbcConnection connection, DatabaseSystemUser systemUser) {
		if (exists(connection, systemUser)) {
			dropUser(connection, systemUser);
		}
		createNewUser(connection, systemUser);
	}

	//setPassword() must be called before this method
	public void createNewUser(JdbcConnection connection, DatabaseSystemUser systemUser) {

		connection.setConnectUser(systemUser);

		//Makes string store as sql argument for SQL["]
		String passw = this.password.get();
		// Example: ab"c becomes ab""c, which fits inside the double-quoted PASSWORD literal that
		// createUser builds.
		String passwordWithoutSpecialChars = passw.replaceAll("\"", "\"\"");

		createUser(connection, passwordWithoutSpecialChars);
	}

	private void createUser(JdbcConnection connection, String passwordWithoutSpecialChars) {

		String no_force_first_password_change_option = "";

		String minSPS11Patch2 = "1.00.110.00.1447753075";

		// When the server version compares at or above this threshold, the user is created without
		// a forced password change on first login; older versions get no option appended.
		if (connection.isProductVersionEqualOrGreaterThan(minSPS11Patch2)) {
			no_force_first_password_change_option = " NO FORCE_FIRST_PASSWORD_CHANGE";
		}
		
		// If the current connect user lacks USER ADMIN, the default group is made sure to exist
		// and is named in SET USERGROUP; with the privilege, no group clause is added.
		if(!hasUserAdminPrivilege(connection)) {
			maintainUserGroup(connection);
			connection.executeSQLCommandNoReslt("CREATE USER " + quotedUserName() + " PASSWORD \"" + passwordWithoutSpecialChars + "\"" + no_force_first_password_change_option + " SET USERGROUP " + defaultUserGroup);
		} else {
			connection.executeSQLCommandNoReslt("CREATE USER " + quotedUserName() + " PASSWORD \"" + passwordWithoutSpecialChars + "\"" + no_force_first_password_change_option);			
		}
		
	}
	
	/**
	 * Like recreateUser, but the new user gets a derived initial password and then changes it to
	 * finalPassword itself.
	 */
	public void recreateNewUserAlterPassword(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUserPassword finalPassword) {

		if (exists(connection, systemUser)) {
			dropUser(connection, systemUser);
		}
		createNewUserAlterPassword(connection, systemUser, finalPassword);
	}

	//check in DB if current user has the USER ADMIN privilege
	private boolean hasUserAdminPrivilege(JdbcConnection connection) {
		String sql = "SELECT HASSYSTEMPRIVILEGE(CURRENT_USER, 'USER ADMIN') FROM SYS.DUMMY";
		List<String> result = connection.executeSQLCommand(sql);

		// Only the exact string 1 counts as holding the privilege; any other first value gives
		// false.
		if (! (result.get(0).equals("1")) ) return false;
		return true;
	}
	
	//If SQL user does not have the USER ADMIN privilege
	private void maintainUserGroup(JdbcConnection connection) {
		String usergroupsSql = "select count(*) from SYS.USERGROUPS where USERGROUP_NAME = '" + defaultUserGroup + "'";
		String createUsergroupSql = "call system.create_usergroup('" + defaultUserGroup + "');";  
		
		List<String> result = connection.executeSQLCommand(usergroupsSql);
		
		// A count other than 1 is taken to mean the group is missing, and it is then created
		// through the stored procedure.
		if ((!result.get(0).equals("1"))) {
			connection.executeSQLCommandNoReslt(createUsergroupSql);
		}	
	}
	
	/**
	 * Creates the user with an initial password made by wrapping the final one in x characters,
	 * stores that as the current password, then connects as the new user and changes it to
	 * finalPassword; for example, a final password secret gives the initial password xsecretx.
	 */
	public void createNewUserAlterPassword(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUserPassword finalPassword) {

		connection.setConnectUser(systemUser);

		String finalPasswordWithoutSpecialChars = finalPassword.toString().replaceAll("\"", "\"\"");
		// The unescaped form is kept for logging in as the user, while createUser gets the
		// quote-escaped form wrapped the same way, so both stand for the same password.
		String initialPassword = "x" + finalPassword.toString() + "x";

		createUser(connection, "x" + finalPasswordWithoutSpecialChars + "x");

		setPassword(PasswordFactory.getDatabaseSqlUserPassword(initialPassword));
		this.setPassword(PasswordFactory.getDatabaseSqlUserPassword(initialPassword));

		//alter user password
		connection.setConnectUser(this);
		alterPassword(connection, finalPassword);
	}

	/**
	 * Connects as this user, so the password held in this object has to be valid; after the
	 * statement the new password replaces it.
	 */
	public void alterPassword(JdbcConnection connection, DatabaseSqlUserPassword newPassword) {
		connection.setConnectUser(this);

		//Makes string store as sql argument for SQL["]
		String newPasswordWithoutSpecialChars = newPassword.getValue().replaceAll("\"", "\"\"");

		connection.executeSQLCommandNoReslt("ALTER USER " + quotedUserName() + " PASSWORD \"" + newPasswordWithoutSpecialChars + "\"");
		this.password = newPassword;
	}
	
	/**
	 * Resets an existing user's password in two steps: the system user sets the x-wrapped initial
	 * value, then this user changes it to finalPassword; for example, pw first becomes xpwx.
	 */
	public void alterPassword(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUserPassword finalPassword) {
		connection.setConnectUser(systemUser);	
		String initialPassword = "x" + finalPassword + "x";

		connection.executeSQLCommandNoReslt("ALTER USER " + quotedUserName() + " PASSWORD \"" + initialPassword.replaceAll("\"", "\"\"") + "\"");

		setPassword(PasswordFactory.getDatabaseSqlUserPassword(initialPassword));

		//alter user password
		connection.setConnectUser(this);
		alterPassword(connection, finalPassword);
	}
	
	//returns the creation time of the SQL user
	public Date getCreateDate(JdbcConnection connection, DatabaseSystemUser systemUser) {
		
		// Throws HdbException for a missing user before querying; exists also leaves the system
		// user as the connect user.
		if(!(exists(connection, systemUser))) throw new HdbException(name.get() + ", User does not exist!");

		// Starts at the current time, so with no row the returned date is now, and with several
		// rows the last one wins.
		Calendar fulldate = GregorianCalendar.getInstance();

		connection.setConnectUser(systemUser);	
		PreparedStatement stmt = connection.prepareSQLCommand("select create_time from SYS.USERS where user_name = ?");

		try {
			// Bound with the upper-cased name, matching how exists looks the user up.
			stmt.setString(1, name.get().toUpperCase(Locale.ENGLISH));		
			stmt.execute();
			ResultSet result = stmt.getResultSet();
			while(result.next())
			{							
				fulldate.setTime(result.getTimestamp(1));
			}
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			try {
				stmt.close();
			} catch (SQLException e) {
				// ignored, the date is already read
			}
		}
		return fulldate.getTime();
	}
	
	public String getX509PemString() {
		return x509PemString;
	}
	
	public String getX509CertPath() {
		return x509CertificatePath;
	}
	
	/**
	 * Records the absolute path. For a .pem file, compared without regard to case, the PEM text is
	 * its lines, each ending in a newline; for a .pse file the PEM text comes from Sapgenpse
	 * exporting the key. Any other extension keeps only the path.
	 */
	public void setX509Certificate(File file) {
		try {
			x509CertificatePath = file.getAbsolutePath();
			if (x509CertificatePath.toLowerCase(Locale.ENGLISH).endsWith(".pem")) {
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				StringBuffer sb = new StringBuffer();
				String line;
				while((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}
				fr.close();
				x509PemString = sb.toString();
			}
			if (x509CertificatePath.toLowerCase(Locale.ENGLISH).endsWith(".pse")) {
				Sapgenpse genpse = new Sapgenpse();

				x509PemString = genpse.exportPrivateKey(x509CertificatePath);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setX509Certificate(String pemstring) {
		x509PemString = pemstring;
	}
	
	/**
	 * Either a path or PEM text is enough, so a path with any extension counts.
	 */
	public boolean useCertificateForAuth() {
		return (x509CertificatePath != null || x509PemString != null);
	}
	
	/**
	 * Returns null when no group is known, that is when user groups are unsupported or no single
	 * row is found. Otherwise it collects each PasswordPolicy property that has exactly one
	 * effective value for this user.
	 */
	public Map<String, String> getCurrentUserGroupPolicy(JdbcConnection connection, DatabaseSystemUser systemUser){
		getUsergroup(connection);
		if (currentUserGroup == null) {
			return null;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		List<String> parameterNames = new ArrayList<String>();
		for (PasswordPolicy.PasswordProperty property : PasswordPolicy.PasswordProperty.values() ) {	
			parameterNames.add(property.toString());
		}

		for (String name : parameterNames) {
			String setValue = getUserGroupPolicyValue(connection, name);
			
			if (setValue != null) {			
				parameters.put(name, setValue);
			}
		}
			
		return parameters;
		
	}
	
	private String getUsergroup(JdbcConnection connection) {
		// A group that is found is cached, and later calls return it without SQL; when none is
		// found, the query runs again on the next call.
		if (currentUserGroup == null && connection.supports_USER_GROUPS() ) {
			String sql = "SELECT USERGROUP_NAME" + " FROM USERS" + " WHERE USER_NAME = '" + getName().getValue().toUpperCase(Locale.ENGLISH).replace("'", "''") + "'";
			List<String> result = connection.executeSQLCommand(sql);
			//check single result
			if (result.size() == 1) {
				currentUserGroup = result.get(0);
			}
			else if (result.size() < 1) {
				// no user group found
			}
		}
		return currentUserGroup;
	}

	/**
	 * Reads one property's effective value for this user from M_EFFECTIVE_PASSWORD_POLICY; the
	 * result is null unless exactly one row comes back.
	 */
	public String getUserGroupPolicyValue(JdbcConnection connection, String name) {
		List<String> result = Collections.emptyList();

		result = connection.executeSQLCommand("SELECT VALUE from \"PUBLIC\".\"M_EFFECTIVE_PASSWORD_POLICY\"" + " WHERE USER_NAME = '" + getName().getValue().toUpperCase(Locale.ENGLISH).replace("'", "''") + "' AND PROPERTY = '"+ name.replace("'", "''") + "'");

		//check single result
		if (result.size() == 1) {
			return result.get(0);
		}
		return null;
	}
	
	/**
	 * Writes one parameter on this user's group, resolved through getUsergroup; the name is
	 * lower-cased, and single quotes in the name and value are doubled.
	 */
	public void setUserGroupPolicyValue(JdbcConnection connection, String name, String value) {
		connection.executeSQLCommand("ALTER USERGROUP " + getUsergroup(connection) + " SET PARAMETER '"
									+ name.toLowerCase(Locale.ENGLISH).replace("'", "''")
									+ "' = '" + (value == null ? null : value.replace("'", "''")) + "'" );	
	}
	
	/**
	 * Applies every map entry through setUserGroupPolicyValue on the connection's current connect
	 * user.
	 */
	public void setCurrentUserGroupPolicy(JdbcConnection connection, DatabaseSystemUser systemUser, Map<String, String> usergroupPolicy) {
		for (Map.Entry<String, String> e : usergroupPolicy.entrySet()) {
			setUserGroupPolicyValue(connection, e.getKey(), e.getValue());
		}
	}
}
