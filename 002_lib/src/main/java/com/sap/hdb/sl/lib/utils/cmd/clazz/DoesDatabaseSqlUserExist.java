/*
 * Reports "true" or "false" for whether the configured SQL user exists in the database. The check
 * runs over a JDBC connection that is either supplied through setJdbcConnection or created lazily
 * from the driver and database. In a multi-database system whose tenant does not exist, the answer
 * is "false" without querying the user.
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

public class DoesDatabaseSqlUserExist implements CmdClazz {

	private ResultFileWriter resultWriter = null;
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private DatabaseSqlUser sqlUser = null;

	protected DoesDatabaseSqlUserExist() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
	}

	@Override
	public void execute() {
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}

		// The connection is set to act as the system user before the tenant and user checks run on
		// it.
		this.connection.setConnectUser(systemUser);
		boolean exists = false;
		// If the tenant is missing there is no place the user could exist, so the lookup is
		// skipped and false is reported.
		if (this.connection.isMultiDB() && !this.connection.doesTenantExist()) {
			exists = false;
		} else {
			exists = this.sqlUser.exists(this.connection, this.systemUser);
		}

		// resultWriter is not null-checked, so setResultFileWriter must be called before execute.
		this.resultWriter.append(String.valueOf(exists));
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

	/**
	 * A connection set here is kept, and execute then does not create its own.
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
