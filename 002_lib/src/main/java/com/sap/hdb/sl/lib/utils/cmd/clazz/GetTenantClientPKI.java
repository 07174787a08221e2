/*
 * Fetches the client PKI certificate of a database as the SQL user and writes the outcome to the
 * result file: either a single line false, or a line true followed by the certificate. When
 * encryption is on, setArguments also builds a second database object with encryption switched
 * off. getValidConnection first tries the normal connection. Only on an unrecognized_name failure
 * with encryption on does it fall back to the unencrypted database, and then it polls the
 * encrypted connection until that connection opens.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.DatabaseUserFactory;

public class GetTenantClientPKI implements CmdClazz {
	private Database database;
	/**
	 * Copy of the database with encryption disabled; it stays null unless encryption is on.
	 */
	private Database databaseNoEncrypt;
	private JdbcDriver jdbcDriver;
	private DatabaseUser sqlUser;
	private ResultFileWriter resultFileWriter;

	protected GetTenantClientPKI() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		if (this.database.isEncryptTrue()) {
			this.databaseNoEncrypt = InstanceFactory.getDatabaseInstance(parameters);
			this.databaseNoEncrypt.setEncrypt("false");
			this.databaseNoEncrypt.setEncryptProperties("encrypt=false");
		}
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseUserFactory.getUser(parameters);
	}

	@Override
	public void execute() {
		final JdbcConnection connection = this.getValidConnection();
		String cetificate = null;
		// A null certificate covers both an unsupported server and a supported one that returned
		// none; the two cases differ only in the log entry.
		if (this.database.supportsClientPKI(connection)) {
			cetificate = this.database.getPKI(connection, true);
			if (cetificate == null) {
				LogFactory.writeLogEntry(this.getClass(), "Client PKI supported but was not found.");
			}
		} else {
			LogFactory.writeLogEntry(this.getClass(), "Client PKI not required for server authentication.");
		}

		if (cetificate == null) {
			this.resultFileWriter.append(String.valueOf(false));
		} else {
			this.resultFileWriter.append(String.valueOf(true));
			this.resultFileWriter.append(cetificate);
		}
	}

	private JdbcConnection getValidConnection() {
		JdbcConnection connection = JdbcConnectionFactory.resetInstance(this.jdbcDriver, this.database);
		try {
			connection.setUserAndConnect(this.sqlUser);
		} catch (final HdbException e) {
			// Any other HdbException is rethrown. An unrecognized_name error with encryption off
			// is not rethrown, and the closed connection goes on to the final log check.
			if ((e.getMessage() != null) && (e.getMessage().indexOf("unrecognized_name") > -1)) {
				if (this.database.isEncryptTrue()) {
					LogFactory.writeLogEntry(this.getClass(),
							"Connection with encryption fails. The clientpki is not created. Retry connect without encryption.");
					if (this.databaseNoEncrypt != null) {
						connection = this.getConnectionNoEncrypt();
					}
					// Polling happens only when the unencrypted attempt also left the connection
					// closed.
					if (connection.isClosed()) {
						LogFactory.writeLogEntry(this.getClass(), "Wait for clientpki recreation.");
						int retry = 1;
						connection = JdbcConnectionFactory.resetInstance(this.jdbcDriver, this.database);
						// Each pass sleeps 30 seconds before connecting, and retry counts from 1
						// to 60, so there are at most 60 attempts and about 30 minutes of waiting.
						// continue jumps to the loop condition, so only unrecognized_name keeps
						// the polling going; any other error or an interrupt stops it.
						do {
							try {
								Thread.sleep(30000);
								LogFactory.writeLogEntry(this.getClass(), "Check connection with encryption retry #" + retry);
								connection.setUserAndConnect(this.sqlUser);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
								break;
							} catch (final HdbException e2) {
								if ((e2.getMessage() != null) && (e2.getMessage().indexOf("unrecognized_name") != -1)) {
									continue;
								} else {
									break;
								}
							}
						} while (++retry <= 60 && connection.isClosed());
					}
				}
			} else {
				throw e;
			}
		}
		if (connection.isClosed()) {
			LogFactory.writeLogEntry(this.getClass(),
					"Connection was not successful. Check SAP note 3132735 for more information.");
		}
		return connection;
	}

	private JdbcConnection getConnectionNoEncrypt() {
		JdbcConnection connection = JdbcConnectionFactory.resetInstance(this.jdbcDriver, this.databaseNoEncrypt);
		try {
			connection.setUserAndConnect(this.sqlUser);
		} catch (final HdbException e) {
			LogFactory.writeLogEntry(this.getClass(), "Connection without encryption is not possible: " + e.getMessage());
		}
		return connection;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
