/*
 * Runs the CHECK_CATALOG procedure in REBUILD_REMOTE_DEPENDENCY mode as the system user and
 * reports success as "true" in the result file. setArguments supplies the database, system user
 * and driver, and the result writer must be set before execute. execute creates the connection
 * wrapper once and then makes the call.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class RebuildRemoteDependency implements CmdClazz {
	private Database database;
	private DatabaseSystemUser systemUser;
	private JdbcDriver jdbcDriver;
	private JdbcConnection connection;
	private ResultFileWriter resultFileWriter;

	/**
	 * Use the factory to get the instance.
	 */
	protected RebuildRemoteDependency() {
		// Get the instance from the factory.
	}

	@Override
	public void setArguments(final CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
			this.connection.setConnectUser(this.systemUser);
		}

		callCheckCatalog();
	}

	@Override
	public void setResultFileWriter(final ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}

	/**
	 * Calls CHECK_CATALOG with REBUILD_REMOTE_DEPENDENCY and writes "true" to the result file.
	 * 
	 * @throws HdbException
	 */
	private void callCheckCatalog() {
		final String sql = "CALL CHECK_CATALOG ('REBUILD_REMOTE_DEPENDENCY', null, null, null)";

		// The braces form the JDBC escape syntax for a procedure call; try-with-resources closes
		// only the statement.
		try (final CallableStatement cs = this.connection.getConnection().prepareCall("{" + sql + "}")) {
			LogFactory.writeLogEntry(getClass(), "Executing " + sql);
			cs.execute();
			// Written only when the call returns without SQLException; on failure an HdbException
			// is thrown and nothing is written.
			this.resultFileWriter.append("true");
		} catch (final SQLException e) {
			throw new HdbException(e);
		}
	}
}
