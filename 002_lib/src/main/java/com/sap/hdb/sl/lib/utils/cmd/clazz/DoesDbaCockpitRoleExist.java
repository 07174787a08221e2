/*
 * Reports "true" or "false" for whether the DBA_COCKPIT role exists in the database. setArguments
 * keeps the database, system user and JDBC driver. execute uses a connection given through
 * setJdbcConnection or creates one from them, asks a new role object, and appends the result to
 * the writer. setResultFileWriter must be called before execute, because the writer is used
 * without a null check.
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
 * Command class for checking if the DBA Cockpit role exists.
 *
 */
public class DoesDbaCockpitRoleExist implements CmdClazz {

	private ResultFileWriter resultWriter = null;
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	/**
	 * Stays null until setJdbcConnection or the first execute fills it. It is then reused by later
	 * execute calls on the same instance.
	 */
	private JdbcConnection connection = null;

	protected DoesDbaCockpitRoleExist() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setArguments(com.sap.hdb.
	 * sl.lib.utils.cmd.clazz.CmdClazzParameterMap)
	 */
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#execute()
	 */
	public void execute() {
		// A connection supplied beforehand takes precedence, so the driver and database from
		// setArguments only matter when none was set.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}

		// The role is looked up as DatabaseUserRoleName.Role.DBA_COCKPIT, and the check runs as
		// the system user over the chosen connection.
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.DBA_COCKPIT);
		boolean exists = role.exists(this.connection, this.systemUser);
		// The result is written as the string "true" or "false" returned by String.valueOf.
		this.resultWriter.append(String.valueOf(exists));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setResultFileWriter(com.
	 * sap.hdb.sl.lib.utils.cmd.clazz.ResultFileWriter)
	 */
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

	/**
	 * Allows to set the connection to a given JDBC connection.
	 *
	 * @param connection
	 *            Connection instance
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		// Setting a connection before execute stops execute from creating one through
		// JdbcConnectionFactory.
		this.connection = connection;
	}
}
