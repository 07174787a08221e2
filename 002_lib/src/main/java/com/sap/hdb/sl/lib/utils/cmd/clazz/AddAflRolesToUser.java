/*
 * Grants three AFL execute roles and two optional AFL wrapper privileges to the SQL user, working
 * through the system user. setArguments resolves the database, the users and the driver; execute
 * then reuses a connection given through setJdbcConnection or opens one. Roles that do not exist
 * are logged and skipped, roles already granted are left alone, and failing optional grants are
 * only logged, so execute completes in these cases.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

public class AddAflRolesToUser implements CmdClazz {

	private Database database	= null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser	= null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	protected AddAflRolesToUser() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		
		// A connection injected by setJdbcConnection before execute is used as is; otherwise one
		// is opened from the driver and database.
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		
		DatabaseUserRoleName.Role[] aflRoleNames = {
				DatabaseUserRoleName.Role.AFL__SYS_AFL_ERPA_EXECUTE,
				DatabaseUserRoleName.Role.AFL__SYS_AFL_LCAPPS_EXECUTE,
				DatabaseUserRoleName.Role.AFL__SYS_AFL_AFLPAL_EXECUTE					
		};
		
		for (DatabaseUserRoleName.Role roleName : aflRoleNames) {

			DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(roleName);
		
			// The role calls receive the system user explicitly; the connection's connect user is
			// set only afterwards, in executeOptionalStatements.
			if (role.exists(connection, systemUser)) {
				boolean granted = PrivilegesUtils.checkRole(connection, role.getName().get(), sqlUser.getName().get());
				
				if (!granted) {
					role.grantTo(connection, systemUser, sqlUser);
				}
			}
			else {
				LogFactory.writeLogEntry(getClass(), role.getName() + ", Cannot add AFL Role to user because it does not exist!");
			}
		}
		
		// Built after the role loop; each statement embeds the SQL user's name as is after TO.
		final String[] optionalGrants = new String[] {
				"GRANT " + Privilege.EXECUTE +" ON SYSTEM.AFL_WRAPPER_GENERATOR TO " + sqlUser.getName().get(),
				"GRANT " + Privilege.EXECUTE +" ON SYSTEM.AFL_WRAPPER_ERASER TO " + sqlUser.getName().get()
		};
		
		executeOptionalStatements(optionalGrants, connection, systemUser);
	}

	private void executeOptionalStatements(String[] statements, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		for (String statement: statements) {
			executeOptionalStatement(statement, connection, systemUser);
		}
	}

	/**
	 * Returns true on success and false on any HdbException, after logging it; error code 397,
	 * object does not exist, gets its own log text. Callers ignore the result.
	 */
	private boolean executeOptionalStatement(String statement, JdbcConnection connection, DatabaseUser systemUser) {
		try {
			connection.executeSQLCommand(statement);
			return true;
		}
		catch(HdbException e) {
			//397: object doesn't exist
			if(connection.getErrorCode() == 397) {
				LogFactory.writeLogEntry(getClass(), "Unable to execute optional statement '" + statement + "': Object doesn't exist.");
			}
			else {
				LogFactory.writeLogEntry(getClass(), "Unable to execute optional statement '" + statement + "': " + e.getMessage());					
			}
			return false;
		}
	}
	
	/**
	 * Empty, so this class writes nothing to a result file.
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
	}
	
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
