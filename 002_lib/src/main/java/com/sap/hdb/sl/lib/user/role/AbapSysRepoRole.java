/*
 * Manages one database role, named by the DatabaseUserRoleName given to the constructor. It
 * creates the role if absent, drops it if present, grants it to a SQL user, grants the SQL user's
 * schema to it, and reports missing privileges. Create, drop, addSqlPrivileges and checkPrivileges
 * first call exists(), which lists every role name and compares case-insensitively. Every
 * statement runs as whichever user was last set as connect user on the shared connection, so each
 * method sets that user first and leaves it changed afterwards.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.HdbConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.util.ArrayList;
import java.util.List;

/**
 * ABAP database role _SYS_REPO 
 *
 */
public class AbapSysRepoRole implements DatabaseUserRole {
	private DatabaseUserRoleName name;
	/**
	 * Cached text of name, used in every SQL statement and in the existence comparison.
	 */
	private String nameString;
	
	protected AbapSysRepoRole(DatabaseUserRoleName name) {
		this.name = name;
		this.nameString = name.toString();
	}

	@Override
	/**
	 * Create role _SYS_REPO
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
		// Both the existence check and the CREATE run as createUser, because exists() sets the
		// same user again.
		connection.setConnectUser(createUser);
		if(!exists(connection, createUser)) {
			// The role is only created when it is not found, so a repeated call is a no-op and
			// does not fail on a duplicate role.
			connection.executeSQLCommandNoReslt("CREATE ROLE "+nameString);
		}
	}
	
	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser user) {
		createNewRole(connection, user, user);
	}

	@Override
	/**
	 * Delete role _SYS_REPO 
	 */
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		if(exists(connection, systemUser)) {
			// Runs as systemUser, which exists() has just set as the connect user.
			connection.executeSQLCommand("DROP ROLE "+nameString);
		}
	}

	@Override
	/**
	 * Check if role _SYS_REPO exist
	 */
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES"
				,connection, systemUser);
		
		// Returns on the first case-insensitive match; an empty ROLES result gives false.
		for (String resultString : result) {
			if(nameString.equalsIgnoreCase(resultString)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		if (exists(connection, systemUser)) {
			HdbConnection slConnection = null;
			// A JDBC user reuses the caller's connection, which then stays connected as sqlUser
			// after this call. Any other user gets a new hdbsql connection, and the cast requires
			// that user to be a DatabaseHdbsqlUser.
			if(sqlUser.useJdbc()) {
				slConnection = connection;
				slConnection.setConnectUser(sqlUser);
			}
			else {
				slConnection = new HdbsqlConnection();
				DatabaseHdbsqlUser hdbSqlUser = (DatabaseHdbsqlUser) sqlUser;
				slConnection.setConnectUser(hdbSqlUser);
			}
			
			// For a SQL user named SAPABAP1 this grants the SELECT privilege on schema SAPABAP1 to
			// this role, with the right to pass it on.
			slConnection.executeSQLCommand("GRANT " + Privilege.SELECT.toString() + " ON SCHEMA "
					+ sqlUser.getName().get() + " TO " + nameString + " WITH GRANT OPTION");
		} else {
			throw new HdbException(nameString+" role does not exist. Cannot grant necessary SQL privileges.");
		}	
	}

	@Override
	public DatabaseUserRoleName getName() {
		return this.name;
	}

	@Override
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		connection.setConnectUser(systemUser);
		// Issued as systemUser; the grantee is the SQL user's name.
		connection.executeSQLCommand("GRANT "+nameString+" TO "+sqlUser.getName().get());
	}

	private List<String> executeStatement(String stmt, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(stmt);
	}
	
	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser,
			DatabaseSqlUser sqlUser) {
		
		// One row, schema name then an empty object name then the privilege, checked with this
		// role as the grantee.
		String[][] objectPrivileges = {{sqlUser.getName().get(),"","SELECT"}};
		
		ArrayList<String[]> objectPrivilegesSysRepo=new ArrayList<>();
		
		// Every privilege that can be granted on a schema becomes one row, checked later against
		// the _SYS_REPO user.
		for(Privilege privilege : Privilege.values()) {
			if(privilege.isGrantableOnSchema()) {
				objectPrivilegesSysRepo.add(new String[] {sqlUser.getName().get(),"",privilege.toString()});
			}
		}
		
		DatabaseSqlUser sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		MissingPrivileges missingPriv=new MissingPrivileges(this);
		connection.setConnectUser(systemUser);
		if(exists(connection, systemUser)) {
			
			ArrayList<String> missingObjectPrivileges = PrivilegesUtils.checkObjectPrivileges(connection, systemUser, sqlUser, objectPrivileges,nameString);
			
			for(String[] sysRepoPriv : objectPrivilegesSysRepo) {
				PrivilegeObject priv=new PrivilegeObject(sysRepoPriv);
				if(!PrivilegesUtils.checkObjectPrivilege(connection, priv, sysRepoUser.getName().get())) {
					missingObjectPrivileges.add(priv.toString());
				}
			}
			
			missingPriv.addMissingObjectPrivileges(missingObjectPrivileges);
			
			missingPriv.addMissingPrivileges(PrivilegesUtils.checkRoleIfExist(connection, systemUser, sysRepoUser, this));
		}
		else {
			// A missing role is reported as a missing role only, and no privilege checks are run.
			LogFactory.writeLogEntry(this.getClass(), "Role "+this.getName()+" doesn't exist.");
			ArrayList<String> missingRoles = new ArrayList<>();
			missingRoles.add(nameString);
			missingPriv.addMissingRoles(missingRoles);
		}
		return missingPriv;
	}

}
