/*
 * Reads the password_layout policy value and writes "true" and then the layout as two result
 * lines. When the connection is to the system database, the system database's value replaces the
 * tenant value rather than being combined with it. setArguments must run first to build the
 * database, system user and driver.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.PasswordPolicy;

public class GetPasswordLayout implements CmdClazz {

	private ResultFileWriter resultWriter = null;

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	/**
	 * Overwritten on each execute, so the initial empty string is never written.
	 */
	private String PasswordLayout = "";

	protected GetPasswordLayout() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, this.database);
		}
		connection.setConnectUser(systemUser);
		PasswordLayout = PasswordPolicy.getParameterValue(connection, this.systemUser,
				"password_layout");
		// Unlike the minimal length, no comparison is made: the system database value simply wins.
		if (connection.isConnectedToSystemDB()) {
			PasswordLayout = PasswordPolicy.getSystemDbParameterValue(connection, this.systemUser,
					"password_layout");
		}

		resultWriter.append(String.valueOf(true));
		resultWriter.append(PasswordLayout);
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
