package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A fixed number of connections to one database for worker threads. The connections are not
 * cached by JdbcConnectionFactory, so only shutdown() closes them. Each connects on first use.
 */
public class JdbcConnectionPool {

	private final List<JdbcConnection> connections = new ArrayList<JdbcConnection>();
	private final BlockingQueue<JdbcConnection> freeConnections = new LinkedBlockingQueue<JdbcConnection>();

	public JdbcConnectionPool(JdbcDriver jdbcDriver, Database database, int jobs) {
		HdbClazzLoader hdbClazzLoader = new HdbClazzLoader(jdbcDriver);
		for (int i = 0; i < jobs; i++) {
			JdbcConnection connection = new JdbcConnection(hdbClazzLoader.getDriverClass(), database);
			connections.add(connection);
			freeConnections.add(connection);
		}
	}

	/**
	 * Waits until a connection is free.
	 */
	public JdbcConnection getConnection() {
		try {
			return freeConnections.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HdbException(e);
		}
	}

	public void releaseConnection(JdbcConnection connection) {
		freeConnections.add(connection);
	}

	/**
	 * Closes every connection of the pool, also those not given back.
	 */
	public void shutdown() {
		for (JdbcConnection connection : connections) {
			connection.closeConnection();
		}
		freeConnections.clear();
	}
}
