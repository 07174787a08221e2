/*
 * Creates, drops, grants and audits a database role named by a DatabaseUserRoleName. Creation runs
 * in two phases: the system user creates the role if the ROLES catalog lacks it, then the grant
 * user issues the required grants, followed by optional grants and settings whose failures are
 * only logged. A failure in the required phase drops the role again and rethrows. Every statement
 * passes through executeStatement, which switches the connection's connect user first, so nearly
 * every method changes that user as a side effect. checkPrivileges reads the granted state back
 * and compares it with the tables declared near the end.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.instance.SystemPrivilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.ArrayList;
import java.util.List;

public class UserRole implements DatabaseUserRole {

	/**
	 * name is returned by getName; nameString is its toString, cached once and concatenated
	 * unquoted into every SQL statement, so it must already be usable as a role identifier.
	 */
	DatabaseUserRoleName name = null;
	String nameString = null;

	/**
	 * A null name fails here with a NullPointerException from toString.
	 */
	protected UserRole(DatabaseUserRoleName name) {
		this.name = name;
		this.nameString = name.toString();
	}

	@Override
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		boolean exists = false;
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES", connection, systemUser);
		for (String resultString : result) {
			if (this.nameString.equalsIgnoreCase(resultString)) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser systemUser, DatabaseUser grantUser) {
		// Only the CREATE ROLE step needs systemUser; the grants below run as grantUser, which the
		// two-user overload lets differ.
		connection.setConnectUser(systemUser);
		if (!exists(connection, systemUser)) {
			executeStatement("CREATE ROLE " + this.nameString, connection, systemUser);
		}
		connection.setConnectUser(grantUser);

		try {
			String[] bwUserGrants;

			// Below version 4 the required list has 11 statements, including two extra EXECUTE
			// grants; from version 4 on it has 9.
			if (connection.getDbVersion() < 4) {
				bwUserGrants = new String[] { "GRANT MONITORING TO " + this.nameString,
						"GRANT CONTENT_ADMIN TO " + this.nameString, "GRANT SCENARIO ADMIN TO " + this.nameString,
						"GRANT SAVEPOINT ADMIN TO " + this.nameString, "GRANT ROLE ADMIN TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.TREXVIADBSL TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.TREXVIADBSLWITHPARAMETER TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.GET_PROCEDURE_OBJECTS TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.TRUNCATE_PROCEDURE_OBJECTS TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.GET_OBJECT_VERSION TO " + this.nameString,
						"GRANT OPTIMIZER ADMIN TO " + this.nameString };
			} else {
				bwUserGrants = new String[] { "GRANT MONITORING TO " + this.nameString,
						"GRANT CONTENT_ADMIN TO " + this.nameString, "GRANT SCENARIO ADMIN TO " + this.nameString,
						"GRANT SAVEPOINT ADMIN TO " + this.nameString, "GRANT ROLE ADMIN TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.GET_PROCEDURE_OBJECTS TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.TRUNCATE_PROCEDURE_OBJECTS TO " + this.nameString,
						"GRANT " + Privilege.EXECUTE + " ON SYS.GET_OBJECT_VERSION TO " + this.nameString,
						"GRANT OPTIMIZER ADMIN TO " + this.nameString };
			}

			String[] optionalGrants;
			// Grants in this list may fail without aborting creation, because
			// executeOptionalStatements logs and swallows each HdbException.
			optionalGrants = new String[] {
					"GRANT " + Privilege.EXECUTE + " ON SYS.ANALYZE_SQLSCRIPT_DEFINITION TO " + this.nameString,
					"GRANT " + Privilege.EXECUTE + " ON SYS.ANALYZE_SQLSCRIPT_OBJECTS TO " + this.nameString,
					"GRANT " + Privilege.SELECT + " ON SYS.SQLSCRIPT_ANALYZER_RULES TO " + this.nameString,
					"GRANT CLIENT PARAMETER ADMIN TO " + this.nameString,
					"GRANT " + Privilege.SELECT + " ON SCHEMA _SYS_REPO TO " + this.nameString };
			String[] optionalAlterStmts = new String[0];
			// The configuration change is added only when the release check returns 754 or 0; any
			// other value keeps the empty array, so that call does nothing.
			int sapBasis = BasisUtils.checkCVERSBasisRelease(connection, grantUser);
			if (754 == sapBasis || 0 == sapBasis) {
				optionalAlterStmts = new String[] {
						"ALTER SYSTEM ALTER CONFIGURATION('indexserver.ini', 'SYSTEM') SET ('dynamic_result_cache', 'enable_implicit_match') = 'true' WITH RECONFIGURE" };
			}
			// Required statements run first and stop at the first HdbException, which reaches the
			// catch below; the optional steps after it never throw HdbException.
			executeStatements(bwUserGrants, connection, grantUser);
			executeOptionalStatements(optionalGrants, connection, grantUser);
			executeOptionalStatements(optionalAlterStmts, connection, grantUser);
			executeOptionalWithIniParameter(connection, grantUser);
			createWorkloadClass(connection, grantUser);
		} catch (HdbException e) {
			// Undo by dropping the role as systemUser, then rethrow the original exception so the
			// caller still sees the failure.
			dropRole(connection, systemUser);
			throw e;
		}
	}

	/**
	 * Creates the role for a given user. It will grant all required privileges.
	 * 
	 * @param connection
	 *            The database connection
	 * @param user
	 *            The user instance used to create the role and grant the privileges
	 * 
	 */
	@Override
	public void createNewRole(JdbcConnection connection, DatabaseUser user) {
		// The one user must be able both to create the role and to issue every grant.
		createNewRole(connection, user, user);
	}

	/**
	 * Drops the role from the database.
	 * 
	 * @param connection
	 *            The database connection to be used.
	 * @param systemUser
	 *            The user instance used for the connection.
	 */
	@Override
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		// exists has just set the connect user to systemUser, so the DROP runs as that user; when
		// the role is absent nothing runs, so repeated calls are harmless.
		if (exists(connection, systemUser)) {
			connection.executeSQLCommand("DROP ROLE " + this.nameString);
		}
	}

	/**
	 * Setting the connect user on each call keeps the right user even after another method has
	 * switched it.
	 */
	private List<String> executeStatement(String statement, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(statement);
	}

	/**
	 * Grants that ran before a failing one stay applied until the caller's rollback drops the
	 * role.
	 */
	private void executeStatements(String[] statements, JdbcConnection connection, DatabaseUser systemUser) {
		for (String statement : statements) {
			executeStatement(statement, connection, systemUser);
		}
	}

	private void executeOptionalStatements(String[] statements, JdbcConnection connection, DatabaseUser systemUser) {
		for (String statement : statements) {
			executeOptionalStatement(statement, connection, systemUser);
		}
	}

	/**
	 * Returns true on success and false after logging any HdbException; error codes 397 and 659
	 * only change the log text. Other exception types are not caught and propagate.
	 */
	private boolean executeOptionalStatement(String statement, JdbcConnection connection, DatabaseUser systemUser) {
		try {
			executeStatement(statement, connection, systemUser);
		} catch (HdbException e) {
			if (connection.getErrorCode() == 397) {
				LogFactory.writeLogEntry(getClass(),
						"Unable to execute optional statement '" + statement + "': Object doesn't exist.");
			} else if (connection.getErrorCode() == 659) {
				LogFactory.writeLogEntry(getClass(),
						"Unable to execute optional statement '" + statement + "': Workload class already exist.");
			} else {
				LogFactory.writeLogEntry(getClass(),
						"Unable to execute optional statement '" + statement + "': " + e.getMessage());
			}
			return false;
		}
		return true;
	}

	private void executeOptionalWithIniParameter(JdbcConnection connection, DatabaseUser systemUser) {
		String statement = "GRANT " + Privilege.EXECUTE + " ON SYS.GET_OBJECTS_IN_DDL_STATEMENT TO " + this.nameString;
		// Short-circuit: the ini parameter is set only when the grant succeeded and the version is
		// below 4; from version 4 on, only the grant is attempted.
		if (executeOptionalStatement(statement, connection, systemUser) && connection.getDbVersion() < 4) {
			{
				DatabaseConfiguration config = new DatabaseConfiguration(connection, systemUser,
						DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
				DatabaseConfigurationSection section = config.getSection("sqlscript");
				section.setParameter("enable_builtin_procedure_get_objects_in_ddl_statement", "true");
			}
		}
	}

	private void createWorkloadClass(JdbcConnection connection, DatabaseUser systemUser) {
		// Optional, so a rerun where the workload class exists (code 659) is logged and ignored.
		String createStatement = "CREATE WORKLOAD CLASS PFW_COLLECTOR SET 'STATEMENT TIMEOUT' = '10'";
		executeOptionalStatement(createStatement, connection, systemUser);
	}

	@Override
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {

	}

	@Override
	public DatabaseUserRoleName getName() {
		return this.name;
	}

	@Override
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		// Runs as systemUser; a missing role or user makes the database error propagate from here.
		connection.setConnectUser(systemUser);
		connection.executeSQLCommand("GRANT " + this.nameString + " TO " + sqlUser.getName().get());
	}

	/**
	 * These tables drive only checkPrivileges; createNewRole builds its own literal statement
	 * lists. Each objectPrivileges row is schema, object, privilege.
	 */
	String roles[] = { "MONITORING", "CONTENT_ADMIN" };
	String systemPrivileges[] = { "SCENARIO ADMIN", "SAVEPOINT ADMIN", "ROLE ADMIN" };
	String optionalsystemPrivileges[] = { "OPTIMIZER ADMIN" };
	String objectPrivileges[][] = {
			{ "SYS", "TREXVIADBSL", "EXECUTE" }, 
			{ "SYS", "TREXVIADBSLWITHPARAMETER", "EXECUTE" },
			{ "SYS", "GET_PROCEDURE_OBJECTS", "EXECUTE" },
			{ "SYS", "TRUNCATE_PROCEDURE_OBJECTS", "EXECUTE" }, 
			{ "SYS", "GET_OBJECT_VERSION", "EXECUTE" }
	};
	/**
	 * The fourth column is the minimum release compared with checkCVERSBasisRelease. Rows with
	 * empty schema or object strings are passed to PrivilegeObject unchanged.
	 */
	String optionalObjectPrivileges [][] = {
			{ "SYS", "ANALYZE_SQLSCRIPT_DEFINITION", "EXECUTE","753" }, 
			{ "SYS", "ANALYZE_SQLSCRIPT_OBJECTS", "EXECUTE","753" },
			{ "SYS", "SQLSCRIPT_ANALYZER_RULES", "SELECT","753" },
			{ "SYS", "GET_OBJECTS_IN_DDL_STATEMENT", "EXECUTE","753" }, 
			{ "_SYS_REPO", "", "SELECT","753" } ,
			{ "", "", "CLIENT PARAMETER ADMIN","752" } ,
	};

	/**
	 * Replaces objectPrivileges from version 4 on, leaving out the two TREXVIADBSL rows, matching
	 * createNewRole's shorter list.
	 */
	String objectPrivilegesHanaCloud[][] = {
			{ "SYS", "GET_PROCEDURE_OBJECTS", "EXECUTE" },
			{ "SYS", "TRUNCATE_PROCEDURE_OBJECTS", "EXECUTE" }, 
			{ "SYS", "GET_OBJECT_VERSION", "EXECUTE" }
	};
	
	@Override
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		ArrayList<String> missingRoles = new ArrayList<String>();
		MissingPrivileges missingPriv = new MissingPrivileges(this);
		connection.setConnectUser(systemUser);
		// A missing role short-circuits: only the role's own name is reported and no further
		// queries run.
		if(!this.exists(connection, systemUser)){
			LogFactory.writeLogEntry(getClass(), "Role "+getName()+" doesn't exist.");
			missingRoles.add(this.nameString);
			missingPriv.addMissingRoles(missingRoles);
			return missingPriv;
		}

		// Each check tests grants held by the role nameString, not by sqlUser.
		missingRoles = checkRoles(connection);
		ArrayList<String> missingSysPrivileges = checkSysPrivileges(connection, systemUser, sqlUser);
		ArrayList<String> missingObjectPrivileges = checkObjectPrivileges(connection, systemUser, sqlUser);
		missingPriv.addMissingRoles(missingRoles);
		missingPriv.addMissingSysPrivileges(missingSysPrivileges);
		missingPriv.addMissingObjectPrivileges(missingObjectPrivileges);
		return missingPriv;
	}

	private ArrayList<String> checkRoles(JdbcConnection connection){
		ArrayList<String> missingRoles = new ArrayList<String>();
		for (String role : this.roles) {
			if(!PrivilegesUtils.checkRole(connection, role, this.nameString)){
				missingRoles.add(role);
			}
		}
		return missingRoles;
	}

	private ArrayList<String> checkSysPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser){
		ArrayList<String> missingSysPrivileges = new ArrayList<String>();
		for (String privileg : this.systemPrivileges) {
			if(!PrivilegesUtils.checkSysPrivilege(connection, privileg, this.nameString)){
				missingSysPrivileges.add(privileg);
			}
		}
		// An optional system privilege is reported only if it exists on this system and the role
		// lacks it.
		for (String optionalPriv : this.optionalsystemPrivileges) {
			SystemPrivilege privileg = new SystemPrivilege(optionalPriv);
			if (privileg.exists(connection)){
				if(!PrivilegesUtils.checkSysPrivilege(connection, optionalPriv, this.nameString)){
					missingSysPrivileges.add(optionalPriv);
				}
			}
		}
		return missingSysPrivileges;
	}

	private ArrayList<String> checkObjectPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser){
		ArrayList<String> missingObjectPrivileges = new ArrayList<String>();
		// Same version split as createNewRole: below 4 the five-row table, otherwise the three-row
		// one.
		if(connection.getDbVersion()<4) {
			for (String[] objectPriv : this.objectPrivileges) {
				PrivilegeObject priv = new PrivilegeObject(objectPriv,this.nameString);
				if(!PrivilegesUtils.checkObjectPrivilege(connection, priv, this.nameString)){
					missingObjectPrivileges.add(priv.toString());
				}
			}
		}else {
			for (String[] objectPriv : this.objectPrivilegesHanaCloud) {
				PrivilegeObject priv = new PrivilegeObject(objectPriv,this.nameString);
				if(!PrivilegesUtils.checkObjectPrivilege(connection, priv, this.nameString)){
					missingObjectPrivileges.add(priv.toString());
				}
			}	
		}
		for (String[] objectPriv : this.optionalObjectPrivileges) {
			PrivilegeObject priv = new PrivilegeObject(objectPriv,this.nameString);
			// A row is reported only when its object exists, the role lacks the privilege, the row
			// has a fourth column, and the release is positive and at least that value. Example:
			// release 754 reports every lacking row; release 752 reports only CLIENT PARAMETER
			// ADMIN (752); release 0 reports none.
			if(priv.exists(connection)){
				if(!PrivilegesUtils.checkObjectPrivilege(connection, priv, this.nameString)){
					if(objectPriv.length>3){
						// The release is read as sqlUser, once per lacking row, rather than once
						// per call.
						int basis = BasisUtils.checkCVERSBasisRelease(connection, sqlUser);
						if(basis > 0){
							int from_basis = Integer.parseInt(objectPriv[3]);
							if(from_basis<=basis){
								missingObjectPrivileges.add(priv.toString());
							}
						}
					}
				}
			}
		}
		return missingObjectPrivileges;
	}
}
