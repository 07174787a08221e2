/*
 * Runs the log-volume reclaim statement on a database as the system user given in the parameters.
 * setArguments builds the database, user and JDBC driver, and execute uses them to open a
 * connection unless one was already injected through setJdbcConnection.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

/**
 * This command clazz reclaims the log volume.
 */
public class ReclaimLog implements CmdClazz {

	private JdbcDriver jdbcDriver = null;
	private DatabaseSystemUser systemUser = null;
	private Database database = null;
	private JdbcConnection connection = null;
	
	protected ReclaimLog() {
	}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	public void setResultFileWriter(ResultFileWriter writer) {
	}
	
	/**
	 * Reclaim the log volume via sql: 'ALTER SYSTEM RECLAIM LOG' 
	 */
	public void execute() {
		// A connection set earlier, whether by setJdbcConnection or by an earlier execute, is
		// reused; the factory is called only when none exists yet.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		// The connect user is set on every run, so an injected connection also runs the statement
		// as this command's system user.
		this.connection.setConnectUser(this.systemUser);
		this.connection.executeSQLCommand("ALTER SYSTEM RECLAIM LOG");
	}
	
	/**
	 * 
	 * @param connection
	 *            sets the jdbc connection to be used.
	 */
	public void setJdbcConnection(JdbcConnection connection){
		// With a connection injected, execute never calls the factory, so the driver and database
		// from setArguments go unused.
		this.connection = connection;
	}
}
