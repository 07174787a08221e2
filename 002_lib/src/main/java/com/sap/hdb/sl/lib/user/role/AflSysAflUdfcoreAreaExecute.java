/*
 * Wraps a database role that cannot be created here, so only the existence check and the grant
 * send SQL. exists reads every ROLE_NAME from ROLES and compares each with the stored name,
 * ignoring case; grantTo issues a GRANT. Both createNewRole overloads end in an HdbException,
 * dropRole only writes a log entry and addSqlPrivileges does nothing. Each SQL step first calls
 * setConnectUser on the given connection with the system user.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.util.List;

public class AflSysAflUdfcoreAreaExecute implements DatabaseUserRole {
	
	/**
	 * Enum constant name of the role, e.g. AFL__SYS_AFL_UDFCORE_AREA_EXECUTE, cached by the
	 * constructor for the SQL text and the messages.
	 */
	private String   nameString = null;
	private DatabaseUserRoleName name = null;
	
	/**
	 * Protected, so code outside the package and its subclasses gets instances through
	 * DatabaseUserRoleFactory; a null roleName fails at the toString call.
	 */
	protected AflSysAflUdfcoreAreaExecute(DatabaseUserRoleName roleName) {
		name = roleName;
		nameString = roleName.toString();
	}

	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser, DatabaseUser sqlUser) {
		throw new HdbException(nameString +
				" Cannot create Role. Role is created by HANA automatically after AFL routines are installed.");
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.user.role.DatabaseUserRole#createNewRole(com.sap.hdb.sl.lib.connection.sql.JdbcConnection, com.sap.hdb.sl.lib.user.DatabaseUser)
	 */
	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser) {
		// Forwards systemUser as both users, so calling this overload always throws.
		createNewRole(connection, systemUser, systemUser);
	}

	@Override
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		// Logs only and sends no SQL; callers get no exception and the role stays in place.
		LogFactory.writeLogEntry(getClass(), nameString + ", Cannot drop System Role.");
	}

	@Override
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		// Every role name is fetched and then filtered in Java rather than in a WHERE clause.
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES",connection, systemUser);
		
		 for (String resultString : result) {
			 // equalsIgnoreCase means a stored name such as afl__sys_afl_udfcore_area_execute also
			 // counts as a match.
			 if (nameString.equalsIgnoreCase(resultString)) {
				 return true;
			 }
		 }
		
		return false;
	}

	@Override
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		// Does not have any privileges.
	}

	@Override
	public DatabaseUserRoleName getName() {
		return name;
	}

	@Override
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		// Switching the user first makes the GRANT run with systemUser's rights; the grantee's
		// name is inserted as it is.
		connection.setConnectUser(systemUser);
		connection.executeSQLCommand("GRANT " + nameString + " TO " + sqlUser.getName().get());
	}

	private List<String> executeStatement(String string, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(string);
	}

	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection,DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		// The role is checked for the _SYS_REPO user, and the sqlUser argument goes unused.
		DatabaseSqlUser sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		return PrivilegesUtils.checkRoleIfExist(connection, systemUser, sysRepoUser, this);
	}

}
