package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.logging.LogFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one SQL statement on the given connection in its own thread. The caller owns the
 * connection and closes it.
 */
public class JdbcThreadExecuter extends Thread {

	private final Connection connection;
	private final String sql;
	private volatile String errorMessage = null;

	public JdbcThreadExecuter(Connection connection, String sql) {
		this.connection = connection;
		this.sql = sql;
	}

	@Override
	public void run() {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException | RuntimeException e) {
			errorMessage = "Error during execution of SQL command: " + sql + " " + e.getMessage();
			LogFactory.writeLogEntry(getClass(), errorMessage);
		}
	}

	/**
	 * Returns null while the statement runs and after it succeeded.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
