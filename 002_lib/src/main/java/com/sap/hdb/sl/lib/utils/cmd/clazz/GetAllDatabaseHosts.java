/*
 * Writes the public name of every database host to the result writer, one value per host.
 * setArguments builds the database, system user and driver. execute opens a connection unless a
 * previous call left one, fetches all hosts, and maps each one through getPublicNameForHost.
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

import java.sql.SQLException;
import java.util.List;

public class GetAllDatabaseHosts implements CmdClazz {
	private ResultFileWriter resultFileWriter;
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	protected GetAllDatabaseHosts() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		List<String> allHosts;
		try {
			if (null == connection) {
				connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
			}
			allHosts = database.getAllHosts(this.connection, this.systemUser);
		} catch (HdbException e) {
			// Walks down nested HdbException causes to the innermost one, whose own cause decides
			// the outcome. For example, HdbException(HdbException(SQLException)) stops at the
			// inner HdbException, sees the SQLException and falls back to the host name entered in
			// the parameters.
			Throwable t = e;
			while (t.getCause() instanceof HdbException) {
				t = t.getCause();
			}
			if (t.getCause() instanceof SQLException) {
				LogFactory.writeLogEntry(this.getClass(),
						"An error occurred while connecting to the database (" + t.getMessage()
								+ "). Assuming the database will be installed and returning the host entered by the user.");
				this.resultFileWriter.append(this.database.getHostname().get());
				return;
			}
			// Failures not rooted in an SQLException are rethrown unchanged.
			throw e;
		}
		// Public names are resolved only after the whole host list has been read successfully.
		for (String host : allHosts) {
			String hostName = this.database.getPublicNameForHost(this.connection, this.systemUser, host);
			this.resultFileWriter.append(hostName);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
