/*
 * A DatabaseUserRole that creates a role named by its DatabaseUserRoleName and grants it SERVICE
 * ADMIN, RESOURCE ADMIN and TABLE ADMIN where those exist. On database versions below 4 it also
 * grants SELECT on _SYS_REPO.SCHEMAVERSION and on a TABLE_PLACEMENT table. Creation runs as one
 * user and granting as another, switching the connection's connect user between the steps. An
 * HdbException while granting drops the role and is rethrown. Existence is a case-insensitive scan
 * of ROLES, and checkPrivileges delegates to PrivilegesUtils.checkRoleIfExist.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseTable;
import com.sap.hdb.sl.lib.instance.SystemPrivilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class TableRedistributionRole implements DatabaseUserRole {
	
	private DatabaseUserRoleName name;
	/**
	 * String form of name, cached once and spliced unquoted into every statement.
	 */
	private String nameString;
	
	protected TableRedistributionRole(final DatabaseUserRoleName name) {
		this.name = name;
		this.nameString= name.toString();
	}

	@Override
	public void createNewRole(final JdbcConnection connection, final DatabaseUser createUser, final DatabaseUser grantUser) {
	    connection.setConnectUser(createUser);
	    // Creating only when absent lets a repeated call proceed to the grants instead of failing
	    // on a duplicate role.
	    if (exists(connection, createUser) == false) {
		connection.executeSQLCommandNoReslt("CREATE ROLE " + this.nameString);
	    }
	    
	    // Every grant below runs as grantUser, which may differ from the creator.
	    connection.setConnectUser(grantUser);
	    try{
	    	// A privilege that does not exist is logged and skipped rather than failing the
	    	// creation.
	    	SystemPrivilege systemPrivileges[] = new SystemPrivilege[] { new SystemPrivilege("SERVICE ADMIN"), new SystemPrivilege("RESOURCE ADMIN"), new SystemPrivilege("TABLE ADMIN")};
		    for (SystemPrivilege systemPrivilege : systemPrivileges) {
		    	if (systemPrivilege.exists(connection) == true) { 
		    		connection.executeSQLCommandNoReslt("GRANT " + systemPrivilege.getName() + " TO " + this.nameString);    		
		    	}
		    	else {
		    		LogFactory.writeLogEntry(getClass(), "The system privilege '" + systemPrivilege.getName() + "' doesn't exist.");
		    	}
		    }
	    
		    // From version 4 on, the method returns after the system privileges, so none of the
		    // grants below are issued.
		    if(connection.getDbVersion()>=4)//Hana4 doesnot have _SYS_BI.M_SCHEMA_MAPPING and _SYS_REPO.SCHEMAVERSION
		    {
		    	LogFactory.writeLogEntry(TableRedistributionRole.class, "HANA 4 does not have table _SYS_BI.M_SCHEMA_MAPPING. Skip Schema Mapping and _SYS_REPO.SCHEMAVERSION stuff...");   
		    	return;
		    }
		    
		    connection.executeSQLCommandNoReslt("GRANT SELECT ON _SYS_REPO.SCHEMAVERSION TO " + this.nameString);
		    
		    // SYS.TABLE_PLACEMENT is preferred; otherwise _SYS_RT.TABLE_PLACEMENT is tried, and if
		    // neither exists only a log entry is written.
		    DatabaseTable table = new DatabaseTable("TABLE_PLACEMENT");
		    table.setSchemaName("SYS");
		    
		    if(table.exists(connection)) {
	    		connection.executeSQLCommandNoReslt("GRANT SELECT ON SYS.TABLE_PLACEMENT TO " + this.nameString);    		
	    	}
	    	else {
	    		table.setSchemaName("_SYS_RT");
	    		if (table.exists(connection) == true) {
	    			String stmtString = "CALL _SYS_REPO.GRANT_PRIVILEGE_ON_ACTIVATED_CONTENT('SELECT', '_SYS_RT.TABLE_PLACEMENT', '" + this.nameString + "')";
			    	PreparedStatement stmt = connection.prepareSQLCommand(stmtString);
			    	try {
			    		stmt.execute();
			    	}
			    	catch(SQLException e) {
			    		// fall back to a plain grant if the repository procedure fails
			    		LogFactory.writeLogEntry(getClass(), "Error during execution of statement: \"" + stmtString + "\"; " + e.getMessage());
			    		// Any HdbException from this fallback grant reaches the outer catch and
			    		// drops the role.
			    		stmtString = "GRANT SELECT ON _SYS_RT.TABLE_PLACEMENT TO " + this.nameString;
			    		LogFactory.writeLogEntry(getClass(), "Executing alternative statement: \"" + stmtString + " \"");
		    			connection.executeSQLCommandNoReslt(stmtString);
			    	}
			    	finally {
			    		try {
			    			// A close error is logged only, so it never replaces the outcome of
			    			// the grant.
			    			stmt.close();
			    		}
			    		catch(SQLException e) {
			    			LogFactory.writeLogEntry(getClass(), "Error while closing statement: " + e.getMessage());
			    		}
			    	}
	    		}
	    		else {
	    			LogFactory.writeLogEntry(getClass(), "Table TABLE_PLACEMENT does not exist.");
	    		}
	    	}
	    }
	    
		catch (HdbException e) {
		    // Cleanup runs as createUser, and dropRole checks existence first, so a role already
		    // missing is not dropped again.
		    this.dropRole(connection, createUser);
		    throw e;
		}
	
	}
	
	@Override
	public void createNewRole(final JdbcConnection connection, final DatabaseUser user) {
	    // One user both creates the role and grants to it.
	    this.createNewRole(connection, user, user);
	}

	@Override
	public void dropRole(final JdbcConnection connection, final DatabaseUser systemUser) {
	    if(this.exists(connection, systemUser) == true) {
		connection.executeSQLCommand("DROP ROLE " + this.nameString );
	    }
	}

	@Override
	public boolean exists(final JdbcConnection connection, final DatabaseUser user) {
	    // Runs as the given user, and the comparison ignores case, so a name stored as "abc"
	    // matches nameString "ABC".
	    final List<String> result = this.executeStatement("SELECT ROLE_NAME FROM ROLES", connection, user);
	    for (final String resultString : result) {
		if (this.nameString.equalsIgnoreCase(resultString)) {
		    return true;
		}
	    }
	    return false;
	}

	@Override
	public void addSqlPrivileges(final JdbcConnection connection, final DatabaseSystemUser systemUser, final DatabaseSqlUser sqlUser) {
	    
	}

	@Override
	public DatabaseUserRoleName getName() {
	    return this.name;
	}

	@Override
	public void grantTo(final JdbcConnection connection, final DatabaseSystemUser systemUser, final DatabaseSqlUser sqlUser) {
	    connection.setConnectUser(systemUser);
	    // The grant runs as the system user set just above.
	    connection.executeSQLCommand("GRANT " + this.nameString + " TO " + sqlUser.getName().get());
	}

	private List<String> executeStatement(final String statement, final JdbcConnection connection, final DatabaseUser user) {
	    // Switching the connect user first makes the query run as the given user, whichever user
	    // was set before.
	    connection.setConnectUser(user);
	    return connection.executeSQLCommand(statement);
	}

	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		
		// Reports the role as missing only when it exists but is not granted to sqlUser.
		return PrivilegesUtils.checkRoleIfExist(connection, systemUser, sqlUser, this);
	}
	
}
