/*
 * Grants a fixed set of roles and schema-level SQL privileges to the _SYS_REPO user, but only on
 * databases whose version is below 4. setArguments must run first, because it builds the database,
 * the SQL, system and _SYS_REPO users, and the JDBC driver that execute relies on. execute first
 * grants each listed role that exists and is not yet granted, acting as the system user. It then
 * issues one schema GRANT per grantable privilege, connected as the SQL user. The string "true" is
 * appended to the result writer only when every step completes.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.HdbConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

public class AddPrivilegesToSysRepo implements CmdClazz {

	// Include system user to access sys tables + users; this user must have the
	// respective privileges.
	private Database			database		= null;
	private DatabaseSystemUser	systemUser		= null;
	private DatabaseSqlUser		sqlUser			= null;
	private DatabaseSqlUser		sysRepoUser		= null;
	private JdbcDriver			jdbcDriver		= null;
	private JdbcConnection		connection		= null;

	private ResultFileWriter	resultFileWriter;

	protected AddPrivilegesToSysRepo() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);

		// create user for add privileges to sys_repo
		this.sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
	}

	@Override
	public void execute() {
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);

		// Only if Database < HANA 4
		if (this.connection.getDbVersion() >= 4) {
			LogFactory.writeLogEntry(AddPrivilegesToSysRepo.class,
			        "HANA 4 does not have schema _SYS_REPO. Skip this class...");
			return;
		}

		DatabaseUserRoleName.Role[] aflRoleNames = {
				DatabaseUserRoleName.Role.ABAP_SYS_REPO,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_AFLBFL_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_AFLPAL_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_ERPA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_POSDM_AREA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_SOP_AREA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_UDFCORE_AREA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_LCAPPS_EXECUTE
		};

		for (DatabaseUserRoleName.Role roleName : aflRoleNames) {
			DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(roleName);
			// check that role exists
			if (role.exists(this.connection, this.systemUser)) {
				// check that role is granted to user
				boolean granted = PrivilegesUtils.checkRole(this.connection, role.getName().get(),
				        this.sysRepoUser.getName().get());
				// A role already held by _SYS_REPO is skipped, so running the class again grants
				// nothing twice.
				if (granted == false) {
					// role is not granted yet, so grant it
					role.grantTo(this.connection, this.systemUser, this.sysRepoUser);
				}
			} else {
				// role does not exists in db so we cannot add it to user
				LogFactory.writeLogEntry(getClass(),
				        role.getName() + ", Cannot add AFL Role to user because it does not exist!");
			}
		}

		// add applicable SQL privileges to SYS_REPO user
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);

		HdbConnection slConnection = null;
		// In the JDBC case the shared connection is reused and its connect user is switched to the
		// SQL user. Otherwise an hdbsql connection is created, and the cast requires the SQL user
		// to be a DatabaseHdbsqlUser; any other type throws ClassCastException.
		if (this.sqlUser.useJdbc()) {
			slConnection = this.connection;
			slConnection.setConnectUser(this.sqlUser);
		} else {
			slConnection = new HdbsqlConnection();
			DatabaseHdbsqlUser hdbSqlUser = (DatabaseHdbsqlUser) this.sqlUser;
			slConnection.setConnectUser(hdbSqlUser);
		}
		slConnection.setConnectUser(this.sqlUser);
		for (Privilege privilege : Privilege.values()) {
			// we need to only add valid privileges (SELECT, DELETE etc)
			if (privilege.isGrantableOnSchema() == true) {
				try {
					// The schema is named after the SQL user. For example, for SELECT and a SQL
					// user S the statement is GRANT SELECT ON SCHEMA S TO _SYS_REPO WITH GRANT
					// OPTION.
					slConnection.executeSQLCommand("GRANT " + privilege.toString() + " ON SCHEMA "
					        + this.sqlUser.getName().get() + " TO " + this.sysRepoUser.getName().get()
					        + " WITH GRANT OPTION");
				} catch (HdbException e) {
					// The code is read from the connection that ran the failed statement. Any
					// other code ends the loop, so earlier grants stay in place and no result is
					// written.
					int errorCode = slConnection.getErrorCode();
					// error codes 334 and 3841 are tolerated, all others are rethrown
					if (errorCode != 334 && errorCode != 3841) {
						throw e;
					}
				}
			}
		}

		// Written only after all roles and privileges have been processed without an untolerated
		// error.
		this.resultFileWriter.append("true");
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
