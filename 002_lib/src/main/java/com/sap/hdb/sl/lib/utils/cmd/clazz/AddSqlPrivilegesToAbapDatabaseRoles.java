/*
 * Makes sure the ABAP_READ and ABAP_SYS_REPO roles carry the SQL privileges they need with respect
 * to the SQL user. Each role is checked for missing privileges using the system and SQL users from
 * setArguments, and addSqlPrivileges is called only when something is missing. A caller may inject
 * a connection through setJdbcConnection before execute; otherwise one is created on first use. No
 * result is written.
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

public class AddSqlPrivilegesToAbapDatabaseRoles implements CmdClazz {

	private Database			database	= null;
	private DatabaseSystemUser	systemUser	= null;
	private DatabaseSqlUser		sqlUser		= null;
	private JdbcDriver			jdbcDriver	= null;
	private JdbcConnection		connection	= null;

	protected AddSqlPrivilegesToAbapDatabaseRoles() {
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
		// A connection set through setJdbcConnection is used as it is; no connect user is assigned
		// to it here.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		DatabaseUserRole role;
		MissingPrivileges missing;

		// ABAP_READ is handled before ABAP_SYS_REPO, and both use the same connection. An
		// exception from the first role stops the second from being processed.
		role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.ABAP_READ);
		missing = role.checkPrivileges(this.connection, this.systemUser, this.sqlUser);
		if (missing.hasMissing()) {
			role.addSqlPrivileges(this.connection, this.systemUser, this.sqlUser);
		}
		role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.ABAP_SYS_REPO);
		missing = role.checkPrivileges(this.connection, this.systemUser, this.sqlUser);
		if (missing.hasMissing()) {
			role.addSqlPrivileges(this.connection, this.systemUser, this.sqlUser);
		}
	}

	/**
	 * This class reports nothing through the result file, so the writer is ignored.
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
		// Must be called before execute to take effect, because execute creates its own connection
		// only while this field is null.
		this.connection = connection;
	}
}
