/*
 * Contract for a database role wrapper: create, drop, test existence, add SQL privileges, grant to
 * a user and check privileges. Each operation takes the JdbcConnection and the user to run as.
 * DatabaseUserRoleFactory chooses which implementing class a role name yields.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

public interface DatabaseUserRole {
	
	/**
	 * In the AFL role classes, this overload forwards systemUser as both users of the
	 * three-argument form.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser);
	
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser, DatabaseUser sqlUser);
	
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser);
	
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser  );
	
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser);
	
	public DatabaseUserRoleName getName();
	
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser);
	
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser);
}
