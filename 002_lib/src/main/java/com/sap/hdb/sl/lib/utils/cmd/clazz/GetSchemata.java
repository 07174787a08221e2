/*
 * Lists every schema name in a database and writes each one to the result file as its own entry.
 * setArguments must run first to build the database, system user and driver that execute uses, and
 * setResultFileWriter must supply the writer before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.List;

public class GetSchemata implements CmdClazz {
	private Database database;
	private DatabaseSystemUser systemUser;
	private JdbcDriver jdbcDriver;
	private JdbcConnection connection;
	private ResultFileWriter resultFileWriter;

	protected GetSchemata() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		// The connection is created once and kept across execute calls; the system user is
		// attached only when it is first created.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
			this.connection.setConnectUser(this.systemUser);
		}

		List<String> result = this.connection.executeSQLCommand("SELECT SCHEMA_NAME FROM SCHEMAS");

		// An empty query result writes nothing to the result file.
		for (String schema : result)
			this.resultFileWriter.append(schema);
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
