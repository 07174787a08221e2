/*
 * Creates the LCA alerts schema for an SQL user, but only when the AFL LCAPPS execute role exists
 * in the database. setArguments resolves the database, system user, SQL user and the user's name.
 * execute obtains or reuses a connection, checks for the role, creates the schema for the user
 * name, and grants privileges only if PrivilegesUtils reports object privileges of that role still
 * missing for the user. When the role is absent, nothing is done and no error is raised.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.LcaAlertsSchema;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.role.AflSysAflLcAppsExecuteRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

import java.util.ArrayList;

/**
 * Command class for creating LCA alerts schema
 */
public class CreateLcaAlertsSchema implements CmdClazz {
	private Database					database				= null;
	private DatabaseSystemUser			systemUser				= null;
	private DatabaseSqlUserName			sqlUserName				= null;
	private DatabaseSqlUser				sqlUser					= null;
	private JdbcDriver					jdbcDriver				= null;
	private JdbcConnection				connection				= null;
	
	protected CreateLcaAlertsSchema() {}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		// The name is kept separately because schema creation and granting take a
		// DatabaseSqlUserName, while the privilege check takes the user object.
		this.sqlUserName = DatabaseSqlUserFactory.getUser(parameters).getName();
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * Executes the command.
	 * LCA alert schema will be created.
	 * Throws HdbException if an error occurs.
	 */
	public void execute() {
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		//if the LCAPPS execute role exists, create the schema and grant missing object privileges to the db user
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.AFL__SYS_AFL_LCAPPS_EXECUTE);
		if (role.exists(this.connection, this.systemUser)) {
			LcaAlertsSchema lcaAlertsSchema = new LcaAlertsSchema();
			lcaAlertsSchema.createSchema(this.connection, this.systemUser, this.sqlUserName);
			// The cast relies on the factory returning an AflSysAflLcAppsExecuteRole for this role
			// name. That role's object privilege list is what the user is checked against.
			AflSysAflLcAppsExecuteRole lcappsRole = (AflSysAflLcAppsExecuteRole) role;
			ArrayList<String> missingObjectPrivileges = PrivilegesUtils.checkObjectPrivileges(this.connection, this.systemUser, this.sqlUser, lcappsRole.getObjectPrivileges(), this.sqlUser.getName().get());
			// An empty list means the user already holds every listed privilege, so granting is
			// skipped. With one or more entries missing, grantPrivileges is called once, whatever
			// their number.
			if (missingObjectPrivileges.size() > 0) {
				lcaAlertsSchema.grantPrivileges(this.connection, this.systemUser, this.sqlUserName);
			}
		}
	}
	
	public void setResultFileWriter(ResultFileWriter writer) { /* not used*/ }
	
	/**
	 * Sets initialized connection.
	 * @param connection
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
