/*
 * Creates the generic USER database role as the system user. setArguments builds the database,
 * system user and JDBC driver from the parameter map. execute then opens a connection from them,
 * unless setJdbcConnection supplied one first, and tells a new USER role from the role factory to
 * create itself. The command writes no result.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;

/**
 * Command class for create user role command
 */
public class CreateBwUserRole implements CmdClazz {
	private Database					database			= null;
	private DatabaseSystemUser			systemUser			= null;
	private JdbcDriver					jdbcDriver			= null;
	private JdbcConnection				connection			= null;

	protected CreateBwUserRole() {}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * Executes the command.
	 * User role will be created.
	 * Throws HdbException if an error occurs.
	 */
	public void execute() {
		// A connection passed in through setJdbcConnection is reused. Only when none was given is
		// a new one built from the driver and database, so setArguments must run first in that
		// case.
		if (null == connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.USER);
		role.createNewRole(this.connection, this.systemUser);
	}
	
	public void setResultFileWriter(ResultFileWriter writer) {/* not used */}
	
	/**
	 * Sets initialized connection.
	 * @param connection
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
