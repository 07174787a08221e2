/*
 * Static helpers that ask HANA system views (SYS.GRANTED_ROLES, SYS.GRANTED_PRIVILEGES,
 * SYS.USERGROUPS) whether a grantee holds a role, a system privilege or an object privilege, and
 * whether the current user may operate a user group. Each grant check prepares a count query with
 * bound parameters and reads the first value of the result list. An empty list or a zero count
 * means not granted. A SQLException is logged and rethrown wrapped in HdbException.
 * checkRoleIfExist runs as the system user and reports a role as missing only when the role itself
 * exists.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PrivilegesUtils {

	
	/**
	 * User group name read by checkUserGroup; it is concatenated directly into that method's SQL
	 * text rather than bound.
	 */
	private static String userGroup = "ABAPUSERGROUP";
	
	public static MissingPrivileges checkRoleIfExist(JdbcConnection connection, 
			DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser, DatabaseUserRole role) {
		
		// The result starts with the role and no missing roles; it comes back that way when the
		// role does not exist or is already granted.
		MissingPrivileges missingPriv = new MissingPrivileges(role);
		connection.setConnectUser(systemUser);
		
		if (role.exists(connection, systemUser)) {
		
			ArrayList<String> missingRoles = new ArrayList<String>();
			// Only the single role of the check is ever recorded, so the list passed on has at
			// most one entry.
			if (checkRole(connection, role.getName().get(), sqlUser.getName().get()) == false) {
				missingRoles.add(role.getName().get());
				missingPriv.addMissingRoles(missingRoles);
			}
		}
		return missingPriv;

	}
	
	public static boolean checkRole(JdbcConnection connection, String role, String grantee) {
		// COUNT(*) yields exactly one row, so the list normally holds one numeric string; the
		// empty case is still handled below.
		String grantedRolesSql = "SELECT TOP 1 COUNT(*) FROM SYS.GRANTED_ROLES WHERE ROLE_NAME = ? AND GRANTEE = ?";
		PreparedStatement statement = null;
		statement = connection.prepareSQLCommand(grantedRolesSql);
		try {
			statement.setString(1, role);
			statement.setString(2, grantee);
			List<String> result = connection.executeSQLCommand(statement);
			if (result.isEmpty())
				return false;
			// Example: a result of "2" parses to 2 and returns true; "0" falls through to the
			// final return false.
			int cnt = Integer.parseInt(result.get(0));
			if (cnt > 0)
				return true;
		}
		catch (SQLException e) {
			LogFactory.writeLogEntry(PrivilegesUtils.class,"Error during execution of " + grantedRolesSql  + " " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");  
			throw new HdbException(e);
		}
		finally {
			// Runs on every exit, including the early returns and the rethrow, so the statement is
			// always closed.
			IOUtils.closeQuietly(statement);
		}
		return false;
	}
	
	/**
	 * Matches on privilege name and grantee only, with no OBJECT_TYPE filter, so any granted row
	 * carrying that privilege name counts.
	 */
	public static boolean checkSysPrivilege(JdbcConnection connection, String privilege, String grantee) {
		String grantedPrivSql = "SELECT TOP 1 COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE PRIVILEGE = ? AND GRANTEE = ?";
		PreparedStatement statement = null;
		statement = connection.prepareSQLCommand(grantedPrivSql);

		try {
			statement.setString(1, privilege);
			statement.setString(2, grantee);
			List<String> result = connection.executeSQLCommand(statement);
			if (result.isEmpty())
				return false;
			int cnt = Integer.parseInt(result.get(0));
			if (cnt > 0)
				return true;
		}
		catch (SQLException e) {
			LogFactory.writeLogEntry(PrivilegesUtils.class,"Error during execution of " + grantedPrivSql  + " " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");  
			throw new HdbException(e);
		}
		finally {
			IOUtils.closeQuietly(statement);
		}
		
		return false;
	}

	public static boolean checkObjectPrivilege(JdbcConnection connection, PrivilegeObject priv, String grantee) {
		
		String objectName = priv.getObjectName(); 
		String schemaName = priv.getSchemaName(); 
		String privilege = priv.getPrivilege();
		
		// The WHERE clause grows per filter; an empty schema, object or privilege string adds no
		// condition and acts as a wildcard.
		StringBuffer grantedObjectPrivSql = new StringBuffer("SELECT TOP 1 COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? ");
		// values bound after the grantee parameter, in order of appearance
		List<String> params = new ArrayList<String>();
		PreparedStatement statement = null;
		try {
			if (!schemaName.equals("")) {
				grantedObjectPrivSql.append("AND SCHEMA_NAME = ? ");
				params.add(schemaName);
			}
			
			if (!objectName.equals("")) {
				grantedObjectPrivSql.append("AND OBJECT_NAME = ? ");
				params.add(objectName);
			}
			
			if (!privilege.equals("")) {
				grantedObjectPrivSql.append("AND PRIVILEGE = ? ");
				params.add(privilege);
			}
			
			statement = connection.prepareSQLCommand(grantedObjectPrivSql.toString());

			statement.setString(1, grantee);
			for (int i = 0; i < params.size(); i++) {
				// The grantee is parameter 1, so the optional values start at 2. Example: schema
				// "SYS", empty object, privilege "SELECT" binds SYS at 2 and SELECT at 3, matching
				// the clause order.
				statement.setString(i + 2, params.get(i));
			}
			List<String> result = connection.executeSQLCommand(statement);
			
			if (result.isEmpty())
				return false;
			int cnt = Integer.parseInt(result.get(0));
			if (cnt > 0)
				return true;
		}
		catch (SQLException e) {
			LogFactory.writeLogEntry(PrivilegesUtils.class,"Error during execution of " + grantedObjectPrivSql.toString()  + " " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");  
			throw new HdbException(e);
		}
		finally {
			IOUtils.closeQuietly(statement);
		}

		return false;
	}

	/**
	 * Builds a PrivilegeObject from each row and checks it with roleName as the grantee. The
	 * result holds the toString of every unmet entry and is empty for an empty array.
	 */
	public static ArrayList<String> checkObjectPrivileges(JdbcConnection connection, 
			DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser, String[][] objectPrivileges, String roleName) {
		ArrayList<String> missingObjectPrivileges = new ArrayList<String>();
		for(String[] objectPriv: objectPrivileges) {
				PrivilegeObject priv = new PrivilegeObject(objectPriv, roleName);
				if (checkObjectPrivilege(connection,priv, roleName) == false) {
					missingObjectPrivileges.add(priv.toString());
				}
		}
		return missingObjectPrivileges;
	}

	/**
	 * Returns true when the group does not exist; when it does, true only if CURRENT_USER holds
	 * USERGROUP OPERATOR or OPERATOR on it.
	 */
	public static boolean checkUserGroup(JdbcConnection connection) {
	
		// check if the user group exists
		String usergroupsSql = "select count(*) from SYS.USERGROUPS where USERGROUP_NAME = '" + userGroup + "'";
		List<String> result = connection.executeSQLCommand(usergroupsSql);
		
		 // The count is compared as the string "1", not parsed.
		 if (result.get(0).equals("1")) {
			 String usergroupOperator = "SELECT count(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = CURRENT_USER "
					   + "AND OBJECT_TYPE = 'USERGROUP' "
					   + "AND OBJECT_NAME = '" + userGroup + "' "
					   + "AND PRIVILEGE in ('USERGROUP OPERATOR', 'OPERATOR');"	;
			 
			 result = connection.executeSQLCommand(usergroupOperator);
			 if (result.get(0).equals("0")) {
				 LogFactory.writeLogEntry(PrivilegesUtils.class, "User " + connection.getConnectUser().getName().get() + " is not USERGROUP [OPERATOR] of USERGROUP " + userGroup + " !");
				 return false;
			 }
			 else {
				 return true;
			 }
		 }
		return true;
	}
}
