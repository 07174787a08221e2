/*
 * Wraps a database role that cannot be created here, so only the existence check and the grant
 * send SQL. exists reads every ROLE_NAME from ROLES and compares each with the stored name;
 * grantTo issues a GRANT. Both createNewRole overloads end in an HdbException, dropRole only
 * writes a log entry and addSqlPrivileges does nothing. Each SQL step first calls setConnectUser
 * on the given connection with the system user.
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

public class AflSysAflSopAreaExecute implements DatabaseUserRole {
	
	/**
	 * Text form of the role name, computed once in the constructor; it is the enum constant's
	 * name, e.g. AFL__SYS_AFL_SOP_AREA_EXECUTE, and it goes into both the lookup and the GRANT.
	 */
	private String   nameString = null;
	private DatabaseUserRoleName name = null;
	
	/**
	 * Protected, so code outside the package and its subclasses gets instances through
	 * DatabaseUserRoleFactory; roleName must be non-null because toString is called on it at once.
	 */
	protected AflSysAflSopAreaExecute(DatabaseUserRoleName roleName) {
		name = roleName;
		nameString = roleName.toString();
	}

	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser, DatabaseUser sqlUser) {
		throw new HdbException(nameString +
				" Cannot create Role. Role is created by HANA automatically after AFL routines are installed.");
	}

	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser) {
		// Passes systemUser as both users, so this overload throws the same HdbException as the
		// three-argument one.
		createNewRole(connection, systemUser, systemUser);
	}

	@Override
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		// Logs only and sends no SQL, so the role is still there afterwards.
		LogFactory.writeLogEntry(getClass(), nameString + ", Cannot drop System Role.");
		
	}

	@Override
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES",connection, systemUser);
		
		 for (String resultString : result) {
			 // The match ignores case; an empty result list falls through to false.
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
		// The user switch must come before the GRANT so that the statement runs as systemUser; the
		// grantee's name is concatenated into the SQL as it is, without quoting.
		connection.setConnectUser(systemUser);
		connection.executeSQLCommand("GRANT " + nameString + " TO " + sqlUser.getName().get());
	}

	private List<String> executeStatement(String string, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(string);
	}

	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection,DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		// The check runs against the _SYS_REPO user built here, not against the sqlUser argument,
		// which this method does not read.
		DatabaseSqlUser sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		return PrivilegesUtils.checkRoleIfExist(connection, systemUser, sysRepoUser, this);
	}

}
