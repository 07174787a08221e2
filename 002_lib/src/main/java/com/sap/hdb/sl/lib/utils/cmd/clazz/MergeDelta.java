/*
 * Runs a delta merge against a database. setArguments resolves the database, connect user and JDBC
 * driver from the parameter map, and execute needs them to build its connection, so it must be
 * called first. execute reads the current resource data through MergeMonitor, finds tables in
 * delta once, and then merges them repeatedly while the monitor allows action and its table list
 * is not empty.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.memory.MergeMonitor;
import com.sap.hdb.sl.lib.memory.ResourcesData;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class MergeDelta implements CmdClazz {
	
	private Database database;
	private DatabaseUser dbUser;
	private JdbcDriver jdbcDriver;
	private JdbcConnection connection;
	private ResultFileWriter resultFileWriter;
	
	protected MergeDelta() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		dbUser = DatabaseConnectUserFactory.getConnectUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
	}
	
	@Override
	public void execute() {
		// The connection is created only on the first call; later calls reuse the same
		// JdbcConnection object even though the finally block below has closed it.
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
			connection.setConnectUser(dbUser);
		}
		Connection conn = connection.getConnection();
		MergeMonitor merger = new MergeMonitor();
		try {
			ArrayList<ResourcesData> resourceDataList = merger
					.getCurrentResourcesDataList(connection);
			boolean performAction = merger.performAction(resourceDataList);
			ResourcesData resourcesData = merger.getCurrentResourcesData();
			merger.findTablesInDelta(conn, resourcesData);
			// findTablesInDelta runs once before the loop; each pass re-reads the resource data so
			// the next performAction check and merge tokens use fresh values.
			while (performAction
					&& merger.getAllTableDataList().size() > 0) {
				merger.mergeTablesInDelta(conn, resourcesData.getMergeTokens());
				resourceDataList = merger
						.getCurrentResourcesDataList(connection);
				performAction = merger.performAction(resourceDataList);
				resourcesData = merger.getCurrentResourcesData();
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(), "Could not execute merge delta " +
					e.getMessage());
		} finally {
			// Closing in finally releases the connection both after a normal end and after a
			// logged SQLException.
			connection.closeConnection();
		}
	}
  
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		resultFileWriter = writer;
	}
	
}
