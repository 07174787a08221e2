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

/**
 * HANA database role _SYS_AFL_POSDM_AREA_EXECUTE
 *
 * 
 */
public class AflSysAflPosdmAreaExecute implements DatabaseUserRole {

	private DatabaseUserRoleName name = null;
	private String nameString = null;
	
	protected AflSysAflPosdmAreaExecute(DatabaseUserRoleName name) {
		this.name = name;
		nameString = name.toString();
	}

	@Override
	/**
	 * POSDM is installed using AFL.EXE. Role is created by HANA automatically.
	 * Create Role will be skipped.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
		// This always throws, also when reached through the two-argument overload.
		throw new HdbException(nameString+" Cannot create Role. "
			+ "Role is created by HANA automatically after AFL routines are installed.");
	}
	
	@Override
	/**
	 * POSDM is installed using AFL.EXE. Role is created by HANA automatically.
	 * Create Role will be skipped.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser user) {
		createNewRole(connection, user, user);
	}

	@Override
	/**
	 * Cannot drop System Role _SYS_AFL_POSDM_AREA_EXECUTE
	 */
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		// This only logs. The role is never dropped and no exception is thrown.
		LogFactory.writeLogEntry(this.getClass(), nameString+", Cannot drop System Role.");
	}

	@Override
	/**
	 * Check if role _SYS_AFL_POSDM_AREA_EXECUTE exists
	 */
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		
		// This returns true only if some role name matches case-insensitively. No roles means
		// false.
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES"
				,connection, systemUser);
		
		for (String resultString : result) {
			if(nameString.equalsIgnoreCase(resultString)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Left empty, so no object privileges are granted for this role.
	 */
	@Override
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
	}

	@Override
	public DatabaseUserRoleName getName() {
		return this.name;
	}

	@Override
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		// The connection is switched to systemUser and stays that way after the grant.
		connection.setConnectUser(systemUser);
		connection.executeSQLCommand("GRANT "+nameString+" TO "+sqlUser.getName().get());
	}

	private List<String> executeStatement(String stmt, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(stmt);
	}
	
	@Override
	/**
	 * POSDM is installed using AFL.EXE. Role is created by HANA automatically.
	 * Check System role if exist.
	 */
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser,
			DatabaseSqlUser sqlUser) {

		// Only _SYS_REPO is checked for holding the role. The privileges of sqlUser are not
		// examined.
		DatabaseSqlUser sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		return PrivilegesUtils.checkRoleIfExist(connection, systemUser, sysRepoUser, this);

	}

}
