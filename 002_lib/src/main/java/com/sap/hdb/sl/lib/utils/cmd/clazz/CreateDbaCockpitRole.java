/*
 * Creates the DBA_COCKPIT database role as the system user. setArguments resolves the database,
 * system user and JDBC driver from the parameter map. execute obtains a connection, reusing one
 * handed in through setJdbcConnection, and tells a new DBA_COCKPIT role from the role factory to
 * create itself. No result is written to a result file.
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
 * Command class for DBACockpit role command
 */
public class CreateDbaCockpitRole implements CmdClazz {
	private Database					database			= null;
	private DatabaseSystemUser			systemUser			= null;
	private JdbcDriver					jdbcDriver			= null;
	private JdbcConnection				connection			= null;
	
	protected CreateDbaCockpitRole() {}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * Executes the command.
	 * DBA cockpit role will be created.
	 * Throws HdbException if an error occurs.
	 */
	public void execute() {
		// A new connection is built only when none was injected, and it is built from the driver
		// and database that setArguments stored, so that call must come first.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.DBA_COCKPIT);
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
