/*
 * Keeps two process-wide cached JDBC connections: a general one and one opened with the driver
 * property reconnect=false. A getter reuses its cached connection while the requested Database
 * equals the cached one; a different Database closes the old connection and builds a new one with
 * a freshly loaded driver class. resetInstance always rebuilds the general connection,
 * getUniqueInstance returns an uncached connection that closeAllConnections does not close, and
 * closeAllConnections closes both cached connections and restores the user-admin state.
 */
package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.user.DatabaseUserAdmin;

import java.util.Properties;

public class JdbcConnectionFactory {

	private static JdbcConnection CONNECTION = null;
	private static Database DATABASE = null;
	
	private static JdbcConnection CONNECTION_NO_RECONNECT = null;
	private static Database DATABASE_NO_RECONNECT = null;

	private JdbcConnectionFactory() {
		// don't instantiate
	}

	public static JdbcConnection getInstance(JdbcDriver jdbcDriver, Database database) {

		// Reuse depends on Database.equals; closeAllConnections leaves the cached fields set, so a
		// later call with an equal database returns that same connection object.
		if ((null == DATABASE) || (false == DATABASE.equals(database))) {

			if (null != CONNECTION) {
				CONNECTION.closeConnection();
			}

			// A new class loader is created for every rebuilt connection, so the driver class is
			// loaded again each time.
			HdbClazzLoader hdbClazzLoader = new HdbClazzLoader(jdbcDriver);
			DATABASE = database;
			CONNECTION = new JdbcConnection(hdbClazzLoader.getDriverClass(), DATABASE);
		}
		
		return CONNECTION;
	}
	
	public static JdbcConnection resetInstance(JdbcDriver jdbcDriver, Database database) {
		if (null != CONNECTION) {
			CONNECTION.closeConnection();
		}

		HdbClazzLoader hdbClazzLoader = new HdbClazzLoader(jdbcDriver);
		DATABASE = database;
		CONNECTION = new JdbcConnection(hdbClazzLoader.getDriverClass(), DATABASE);
		return CONNECTION;
	}

	public static JdbcConnection getInstanceNoReconnect(JdbcDriver jdbcDriver, Database database) {
		if ((null == DATABASE_NO_RECONNECT) || (false == DATABASE_NO_RECONNECT.equals(database))) {
			if (null != CONNECTION_NO_RECONNECT) {
				CONNECTION_NO_RECONNECT.closeConnection();
			}

			Properties additionalConnectProperties = new Properties();
			// Only this cache passes reconnect=false, so it never shares a connection with the
			// general cache.
			additionalConnectProperties.setProperty("reconnect", "false");

			HdbClazzLoader hdbClazzLoader = new HdbClazzLoader(jdbcDriver);
			DATABASE_NO_RECONNECT = database;
			CONNECTION_NO_RECONNECT = new JdbcConnection(hdbClazzLoader.getDriverClass(), DATABASE_NO_RECONNECT, additionalConnectProperties);
		}
		
		return CONNECTION_NO_RECONNECT;
	}
	
	/**
	 * The properties take effect only when a new connection is built; if the cached database
	 * matches, the existing connection is returned with whatever properties it was opened with.
	 */
	public static JdbcConnection getInstance(JdbcDriver jdbcDriver, Database database, Properties additionalConnectProperties) {

		if ((null == DATABASE) || (false == DATABASE.equals(database))) {

			if (null != CONNECTION) {
				CONNECTION.closeConnection();
			}

			HdbClazzLoader hdbClazzLoader = new HdbClazzLoader(jdbcDriver);
			DATABASE = database;
			CONNECTION = new JdbcConnection(hdbClazzLoader.getDriverClass(), DATABASE, additionalConnectProperties);
		}
		
		return CONNECTION;
	}
	
	public static JdbcConnection getUniqueInstance(JdbcDriver jdbcDriver, Database database) {
		HdbClazzLoader hdbClazzLoader = new HdbClazzLoader(jdbcDriver);	
		return new JdbcConnection(hdbClazzLoader.getDriverClass(), database);
	}

	
	public static void closeAllConnections() {

		if (null != CONNECTION) {
			CONNECTION.closeConnection();
		}

		DatabaseUserAdmin admin = DatabaseUserAdmin.getInstance();
		if (null != admin) {
			// Deactivation runs only when the initial state was recorded as deactivated, and it
			// happens before the recorded initial state is reset.
			if (DatabaseUserAdmin.wasInitialStateDeactivated()) {
				admin.deactivate();
			}
			admin.resetInitialState();
		}
		
		if (null != CONNECTION_NO_RECONNECT) {
			CONNECTION_NO_RECONNECT.closeConnection();
		}
	}
}
