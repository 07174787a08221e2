/*
 * Makes sure the DBA_COCKPIT role has its SQL privileges with respect to the SQL user, using the
 * system user to check and to add them. setArguments builds the database, users and driver, and
 * execute adds privileges only when the check reports something missing. A connection can be
 * injected before execute; otherwise one is created on first use. No result is written.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.MissingPrivileges;

public class AddSqlPrivilegesToDbaCockpitRole implements CmdClazz {

	private Database			database	= null;
	private DatabaseSystemUser	systemUser	= null;
	private DatabaseSqlUser		sqlUser		= null;
	private JdbcDriver			jdbcDriver	= null;
	private JdbcConnection		connection	= null;

	protected AddSqlPrivilegesToDbaCockpitRole() {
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
		// An injected connection takes priority and receives no connect user here.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}

		DatabaseUserRole role;
		MissingPrivileges missing;

		role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.DBA_COCKPIT);
		// addSqlPrivileges is called only when this check returns something, so a role that is
		// already complete is left untouched.
		missing = role.checkPrivileges(this.connection, this.systemUser, this.sqlUser);
		if (missing.hasMissing()) {
			role.addSqlPrivileges(this.connection, this.systemUser, this.sqlUser);
		}
	}

	/**
	 * The writer is ignored because this class writes no result.
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
	}

	/**
	 * sets the connection to use instead of creating a new one
	 *
	 * @param connection
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		// Replaces the lazily created connection; it must be set before execute to be used.
		this.connection = connection;
	}
}
