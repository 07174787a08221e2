/*
 * Handles a role that HANA creates itself. Either createNewRole call throws, dropRole only logs,
 * and addSqlPrivileges does nothing. grantTo grants the role to a SQL user as the system user.
 * exists() scans all role names case-insensitively. checkPrivileges collects what is missing: the
 * role grant to the SQL user, five privileges on the LCAALERTS schema, and a role check for
 * _SYS_REPO. These checks are merged into one MissingPrivileges result.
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

import java.util.ArrayList;
import java.util.List;

public class AflSysAflLcAppsExecuteRole implements DatabaseUserRole {
	private DatabaseUserRoleName name=null;
	private String nameString=null;
	
	protected AflSysAflLcAppsExecuteRole(DatabaseUserRoleName name) {
		this.name = name;
		nameString = name.toString();
	}

	@Override
	/**
	 * LCAPPS is installed using AFL.EXE. Role is created by HANA automatically. Create Role will be skipped.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
		// Both overloads end here, so any attempt to create the role fails with HdbException.
		throw new HdbException(nameString + " Cannot create Role. "
				+ "Role is created by HANA automatically after LCAPPS Routines are installed.");
	}
	
	@Override
	/**
	 * LCAPPS is installed using AFL.EXE. Role is created by HANA automatically. Create Role will be skipped.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser user) {
		createNewRole(connection, user, user);
	}

	@Override
	/**
	 * Cannot drop System Role _SYS_AFL_LCAPPS_EXECUTE
	 */
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		// Only writes a log entry; the role stays in the database.
		LogFactory.writeLogEntry(this.getClass(), nameString + ", Cannot drop System Role.");
	}

	@Override
	/**
	 * Check if role _SYS_AFL_LCAPPS_EXECUTE exists
	 */
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES"
				,connection, systemUser);
		
		// The first case-insensitive match returns true; an empty ROLES result gives false.
		for (String resultString : result) {
			if(nameString.equalsIgnoreCase(resultString)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {}

	@Override
	public DatabaseUserRoleName getName() {
		return this.name;
	}

	@Override
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		connection.setConnectUser(systemUser);
		// Runs as systemUser; the grantee is the SQL user's name.
		connection.executeSQLCommand("GRANT "+nameString+" TO "+sqlUser.getName().get());
	}

	private List<String> executeStatement(String stmt, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(stmt);
	}
	
	/**
	 * Each row is schema, empty object name, privilege; all five rows are on the LCAALERTS schema.
	 * getObjectPrivileges returns this same array, so changes made by a caller also change the
	 * checks.
	 */
	String[][] objectPrivileges={{"LCAALERTS","","CREATE ANY"},
					{"LCAALERTS","","DROP"},
					{"LCAALERTS","","SELECT"},
					{"LCAALERTS","","INSERT"},
					{"LCAALERTS","","DELETE"}};
	
	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection,
			DatabaseSystemUser systemUser,
			DatabaseSqlUser sqlUser) {
		
		MissingPrivileges missingPriv=new MissingPrivileges(this);
		
		connection.setConnectUser(systemUser);
		// When the role is absent, nothing is added here and only the _SYS_REPO check below
		// contributes to the result.
		if(exists(connection, systemUser)) {
			ArrayList<String> missingRoles = new ArrayList<>();
			if(!PrivilegesUtils.checkRole(connection, this.getName().get(), sqlUser.getName().get())) {
				missingRoles.add(this.getName().get());
				missingPriv.addMissingRoles(missingRoles);
			}
			
			// The SQL user's name is passed as the grantee, so these privileges are checked on
			// sqlUser, not on the role.
			ArrayList<String> missingObjectPrivileges = PrivilegesUtils.checkObjectPrivileges(connection, systemUser, sqlUser, objectPrivileges,sqlUser.getName().get());
			
			missingPriv.addMissingObjectPrivileges(missingObjectPrivileges);
		}
		
		// Runs whether or not the role exists.
		DatabaseSqlUser sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		missingPriv.addMissingPrivileges(PrivilegesUtils.checkRoleIfExist(connection, systemUser, sysRepoUser, this));
		return missingPriv;
	}

	public String[][] getObjectPrivileges() {
		return objectPrivileges;
	}
	
	
}
