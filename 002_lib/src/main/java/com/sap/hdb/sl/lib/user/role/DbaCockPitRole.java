/*
 * Manages one database role: checks that it exists by scanning ROLES, creates it and grants it a
 * fixed set of system and object privileges, grants it to an SQL user, drops it, and reports which
 * expected privileges it lacks. Every SQL call goes through executeStatement, which first sets the
 * connect user on the shared connection, so the connection's current user changes as a side effect
 * of almost every method. createNewRole creates the role as the connect user and runs the grants
 * as the grant user. If a mandatory grant throws HdbException, it drops the role and rethrows.
 * Optional grants only log their failures. checkPrivileges compares the role against the roles,
 * systemPrivileges and objectPrivileges arrays, plus SELECT on the SQL user's CVERS and SVERS
 * tables, and collects the gaps into a MissingPrivileges.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.HdbConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseStatisticsServer;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.util.ArrayList;
import java.util.List;

public class DbaCockPitRole implements DatabaseUserRole {

	DatabaseUserRoleName name = null;
	/**
	 * The role name exactly as it is put into SQL text, and the value compared case-insensitively
	 * against ROLE_NAME rows.
	 */
	String nameString = null;
	
	/**
	 * name must not be null, because toString is called on it at once to fill nameString.
	 */
	protected DbaCockPitRole(DatabaseUserRoleName name) {
		this.name 		= name;
		this.nameString = this.name.toString();
	}
	
	@Override
	public boolean exists( JdbcConnection connection, DatabaseUser systemUser ) {
		boolean exists = false;
		
		List<String> result = executeStatement( "SELECT ROLE_NAME FROM ROLES", connection, systemUser );
		
		for ( String resultString : result ) {
			if ( this.nameString.equalsIgnoreCase(resultString) ) {
				exists = true;
				break;
			}
		}
		
		return exists;
		
	}
	
	@Override
	public void createNewRole( JdbcConnection connection, DatabaseUser connectUser, DatabaseUser grantUser ) {
		
		Database database = connection.getDatabase();
		
		// Below version 4, the statistics server is switched on before any grant if it is offline.
		// The system user for that is built from the grant user's password.
		if ( connection.getDbVersion() < 4 && !database.isStatisticsServerOnline(connection, grantUser) ) {
			DatabaseStatisticsServer statServer = new DatabaseStatisticsServer();
			statServer.setOn( connection, DatabaseSystemUserFactory.getUser(PasswordFactory.getDatabaseSystemUserPassword(grantUser.getPassword().get())) );
		}

		// set users
		connection.setConnectUser( connectUser );
		
		// create new role
		if ( !this.exists(connection, connectUser) ) {
			// The role is created only when it is missing, so calling this again for an existing
			// role goes straight on to the grants.
			connection.executeSQLCommandNoReslt( "CREATE ROLE " + this.nameString );
		}
		// The grants below run as grantUser. executeStatement sets this user again before each
		// statement anyway.
		connection.setConnectUser( grantUser );
		
		// grant right to role
		try {
			// ... common privileges ...
			String[] dbaCockpitGrants = {
				"GRANT MONITORING TO " 					+ this.nameString,
				"GRANT BACKUP ADMIN TO " 				+ this.nameString,
				"GRANT CATALOG READ TO " 				+ this.nameString,
				"GRANT INIFILE ADMIN TO " 				+ this.nameString,
				"GRANT SERVICE ADMIN TO " 				+ this.nameString,
				"GRANT TRACE ADMIN TO " 				+ this.nameString,
				"GRANT RESOURCE ADMIN TO " 				+ this.nameString,
				"GRANT EXECUTE ON SYS.MANAGEMENT_CONSOLE_PROC TO " + this.nameString
			};
			
			// Executed only when getDbVersion() is below 4, checked further down.
			String[] dbaCockpitGrantsOnPremise = {
				"GRANT LICENSE ADMIN TO " 				+ this.nameString			// -> only granted for database versions below 4
			};
			
			// These go through executeOptionalStatements, so a failure is logged and the rest of
			// role creation continues.
			String[] dbaCockpitOptionalGrants = {
				"GRANT EXECUTE ON SYS.FULL_SYSTEM_INFO_DUMP_CREATE TO " 	+ this.nameString,
				"GRANT EXECUTE ON SYS.FULL_SYSTEM_INFO_DUMP_RETRIEVE TO " 	+ this.nameString,
				"GRANT EXECUTE ON SYS.FULL_SYSTEM_INFO_DUMP_DELETE TO " 	+ this.nameString,
				"GRANT SELECT ON SYS.FULL_SYSTEM_INFO_DUMPS TO " 			+ this.nameString
			};
			
			this.executeStatements( dbaCockpitGrants, connection, grantUser );
			
			if ( connection.getDbVersion() < 4 ) {
				this.executeStatements( dbaCockpitGrantsOnPremise, connection, grantUser );
			}
			
			this.executeOptionalStatements( dbaCockpitOptionalGrants, connection, grantUser );
			
			// The _SYS_STATISTICS grants apply only below version 4 and only on a database that
			// isMultiDB reports as not multi-DB. grantSysStat may block for several minutes.
			if ( connection.getDbVersion() < 4 ) {
				// ... multi-DB -> no grants on _SYS_STATISTICS ...
				if ( !database.isMultiDB(connection, connectUser) ) {
					this.grantSysStat(connection, grantUser);
				}
			}
		// if an error occurs -> drop role
		} catch ( HdbException e ) {
			// dropRole checks existence again as connectUser, so a role that already existed
			// before this call is dropped too. The original exception is then rethrown.
			this.dropRole( connection, connectUser );
			throw e;
		}
		
	}
	
	@Override
	public void createNewRole( JdbcConnection connection, DatabaseUser user ) {
		this.createNewRole( connection, user, user );
	}
	
	/**
	 * Polls the statistics server up to 40 times. Tries 1 to 39 each wait 10 s when it is offline,
	 * and try 40 throws, so the wait before failing is at most 39 × 10 = 390 s. Once the server is
	 * online, it waits another 10 s, runs the four mandatory schema grants and the optional
	 * EXECUTE grant, and then leaves the loop.
	 */
	private void grantSysStat(JdbcConnection connection, DatabaseUser systemUser) {
		
		List<String> statements	= new ArrayList<String>(); 
		statements.add("GRANT " + Privilege.SELECT.toString() + " ON SCHEMA _SYS_STATISTICS TO " + this.nameString);
		statements.add("GRANT " + Privilege.INSERT.toString() + " ON SCHEMA _SYS_STATISTICS TO " + this.nameString);
		statements.add("GRANT " + Privilege.UPDATE.toString() + " ON SCHEMA _SYS_STATISTICS TO " + this.nameString);
		statements.add("GRANT " + Privilege.DELETE.toString() + " ON SCHEMA _SYS_STATISTICS TO " + this.nameString + "");
		
		String[] optionalGrant	= { "GRANT " + Privilege.EXECUTE.toString() + " ON SCHEMA _SYS_STATISTICS TO " + this.nameString };
		
		Database database = connection.getDatabase();
		
		int numberOfTries = 40;
		for ( int tryNumber=1 ; tryNumber < (numberOfTries+1) ; tryNumber++ ) {
			if ( !database.isStatisticsServerOnline(connection, systemUser) ) {
				if ( tryNumber < numberOfTries ) {
					// wait under the monitor of this is used only as a timed pause. An interrupt
					// is wrapped in HdbException, which ends the method without granting.
					synchronized (this) {
						LogFactory.writeLogEntry( this.getClass(), statements.toString() + ". Statistics server is not online yet. Wait for 10 seconds. " + tryNumber + " of " + numberOfTries + " tries.");
						try {
							wait(10000); // wait for 10 seconds
						} catch ( InterruptedException e ) {
							throw new HdbException(e);
						}
					}
				} else {
					throw new HdbException("Statistics server is not online! Cannot grant necessary right: " + statements.toString());
				}
			} else {
				synchronized (this) {
					// wait for some more seconds after the statistics server is online before granting
					LogFactory.writeLogEntry( this.getClass(), statements.toString() + ". Statistics server is online. Wait for additional 10 seconds.");
					try {
						wait(10000); // wait for 10 seconds
					} catch ( InterruptedException e ) {
						throw new HdbException(e);
					}
				}
				this.executeStatements( statements.toArray(new String[statements.size()]), connection, systemUser );
				this.executeOptionalStatements( optionalGrant, connection, systemUser );
				break;
			}
		}		

	}
	
	@Override
	public void addSqlPrivileges( JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser ) {
		if ( this.exists(connection, systemUser) ) {
			String[] tables = { "SVERS", "CVERS" };
			   
			HdbConnection slConnection = null;
			// For a JDBC SQL user the shared connection is reused and left with sqlUser as its
			// connect user. Otherwise sqlUser must be a DatabaseHdbsqlUser, or the cast throws
			// ClassCastException.
			if ( sqlUser.useJdbc() ) {
				slConnection = connection;
				slConnection.setConnectUser(sqlUser);
			} else {
				slConnection = new HdbsqlConnection();
				DatabaseHdbsqlUser hdbSqlUser = (DatabaseHdbsqlUser) sqlUser;
				slConnection.setConnectUser(hdbSqlUser);
			}
			for (String table:tables) {
				if (BasisUtils.tableExists(table,connection)) {
					slConnection.executeSQLCommand("GRANT " + Privilege.SELECT.toString() + " ON " + sqlUser.toString() + "." + table + " TO " + this.nameString );
				}
			}
		} else {
			throw new HdbException(this.nameString + " role does not exist. Cannot grant necessary SQL privileges.");
		}
	}
	
	@Override
	public void dropRole( JdbcConnection connection, DatabaseUser systemUser ) {
		if ( this.exists(connection, systemUser) ) {
			connection.executeSQLCommand( "DROP ROLE " + this.nameString );
		}
	}
	
	/**
	 * Returns the command's result rows as strings, which exists scans for role names.
	 */
	private List<String> executeStatement( String statement, JdbcConnection connection, DatabaseUser systemUser ) {
		connection.setConnectUser( systemUser );
		return connection.executeSQLCommand( statement );
	}
	
	private void executeStatements( String[] statements, JdbcConnection connection, DatabaseUser systemUser ) {
		for (String statement : statements) {
			this.executeStatement( statement, connection, systemUser );
		}
	}
	
	/**
	 * Each statement is tried on its own, so one failure does not skip the rest. The error code is
	 * read from the connection after the failure to choose the log text; code 397 gets the "Object
	 * doesn't exist" message.
	 */
	private void executeOptionalStatements( String[] statements, JdbcConnection connection, DatabaseUser systemUser ) {
		for (String statement : statements) {
			try {
				this.executeStatement( statement, connection, systemUser );
			} catch ( HdbException e ) {
				if ( connection.getErrorCode() == 397 ) {
					LogFactory.writeLogEntry( this.getClass(), "Unable to execute optional statement '" + statement + "': Object doesn't exist." );
				} else {
					LogFactory.writeLogEntry( this.getClass(), "Unable to execute optional statement '" + statement + "': " + e.getMessage() );
				}
			}
		}
	}
	
	@Override
	public DatabaseUserRoleName getName() {
		return this.name;
	}
	
	@Override
	public void grantTo( JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser ) {
		connection.setConnectUser( systemUser );
		connection.executeSQLCommand( "GRANT " + this.nameString + " TO " + sqlUser.getName().get() );
	}
	
	/**
	 * Expected state that checkPrivileges audits against. Each objectPrivileges entry is {schema,
	 * object, privilege}, the order PrivilegeObject's constructor reads.
	 */
	String[] roles 				= { "MONITORING" };
	String[] systemPrivileges 	= { "BACKUP ADMIN", "CATALOG READ", "INIFILE ADMIN", "SERVICE ADMIN", "TRACE ADMIN", "RESOURCE ADMIN", "LICENSE ADMIN" };
	String[][] objectPrivileges = {
			{"SYS", "MANAGEMENT_CONSOLE_PROC", "EXECUTE"}
	};

	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		ArrayList<String> missingRoles = new ArrayList<String>();
		MissingPrivileges missingPriv = new MissingPrivileges(this);
		connection.setConnectUser(systemUser);
		//1) check if role exists
		if (!exists(connection, systemUser)) {
			LogFactory.writeLogEntry(this.getClass(), "Role " + this.getName() + " doesn't exist.");
			missingRoles.add(this.nameString);
			missingPriv.addMissingRoles(missingRoles);
			return missingPriv;
		}
		//2) check missing roles
		missingRoles = checkRoles(connection);

		//3) check missing system privileges
		ArrayList<String> missingSysPrivileges = checkSysPrivileges(connection, systemUser, sqlUser);

		//4) check missing execute privileges on object
		ArrayList<String> missingExecutePrivileges = checkObjectPrivileges(connection, systemUser, sqlUser);

		missingPriv.addMissingRoles(missingRoles);
		missingPriv.addMissingSysPrivileges(missingSysPrivileges);
		missingPriv.addMissingObjectPrivileges(missingExecutePrivileges);
		return missingPriv;
	}

	/**
	 * Lists each entry of roles that PrivilegesUtils.checkRole does not confirm for this role.
	 */
	private ArrayList<String> checkRoles(JdbcConnection connection) {
		ArrayList<String> missingRoles = new ArrayList<String>();
		for (String role : this.roles) {
			if (!PrivilegesUtils.checkRole(connection, role, this.nameString)) {
				missingRoles.add(role);
			}
		}
		return missingRoles;
	}

	/**
	 * Lists each entry of systemPrivileges that PrivilegesUtils.checkSysPrivilege does not confirm
	 * for this role.
	 */
	private ArrayList<String> checkSysPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		ArrayList<String> missingSysPrivileges = new ArrayList<String>();
		for (String privileg : this.systemPrivileges) {
			if (!PrivilegesUtils.checkSysPrivilege(connection, privileg, this.nameString)) {
				missingSysPrivileges.add(privileg);
			}
		}
		return missingSysPrivileges;
	}

	/**
	 * Checks the fixed objectPrivileges as the connection's current user. It then switches the
	 * connection to sqlUser and leaves it that way. In the user's own schema it checks SELECT on
	 * CVERS and SVERS, each only if that table exists, and reports gaps as PrivilegeObject text.
	 */
	private ArrayList<String> checkObjectPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		ArrayList<String> missingObjectPrivileges = new ArrayList<String>();
		for (String[] objectPriv : this.objectPrivileges) {
			PrivilegeObject priv = new PrivilegeObject(objectPriv, this.nameString);
			if (!PrivilegesUtils.checkObjectPrivilege(connection, priv, this.nameString)) {
				missingObjectPrivileges.add(priv.toString());
			}
		}
		connection.setConnectUser(sqlUser);
		if(BasisUtils.tableExists("CVERS",connection)) {
			String[] objectPriv = {sqlUser.getName().get(), "CVERS", "SELECT"};
			PrivilegeObject priv = new PrivilegeObject(objectPriv, this.nameString);
			if (!PrivilegesUtils.checkObjectPrivilege(connection, priv, this.nameString)) {
				missingObjectPrivileges.add(priv.toString());
			}
		}
		if(BasisUtils.tableExists("SVERS",connection)) {
			String[] objectPriv = {sqlUser.getName().get(), "SVERS", "SELECT"};
			PrivilegeObject priv = new PrivilegeObject(objectPriv, this.nameString);
			if (!PrivilegesUtils.checkObjectPrivilege(connection, priv, this.nameString)) {
				missingObjectPrivileges.add(priv.toString());
			}
		}
		return missingObjectPrivileges;
	}
}
