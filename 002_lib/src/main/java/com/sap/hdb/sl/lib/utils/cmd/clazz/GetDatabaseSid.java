/*
 * Reads the SID of a database over JDBC, logged on as the database SYSTEM user, and writes it to
 * the result writer. A connection can be injected with setJdbcConnection. Otherwise execute opens
 * one from the driver and database built in setArguments.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class GetDatabaseSid implements CmdClazz {

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private ResultFileWriter resultWriter = null;
	
	protected GetDatabaseSid () {}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameterMap) {
		this.database = InstanceFactory.getDatabaseInstance(parameterMap);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameterMap);
		this.jdbcDriver = new JdbcDriver(parameterMap);
	}

	@Override
	public void execute() {
		// An injected connection takes precedence; a new one is made only when none is set.
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		// The system user is set on the connection on every run, so an injected connection is also
		// switched to this user before the SID query.
		connection.setConnectUser(systemUser);
		Sid databaseName = database.getSid(connection, systemUser);
		resultWriter.append(databaseName.get());
	}

	@Override
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
		this.resultWriter = resultFileWriter;
	}

	/**
	 * Takes effect only if called before execute; passing null makes execute open its own
	 * connection.
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
