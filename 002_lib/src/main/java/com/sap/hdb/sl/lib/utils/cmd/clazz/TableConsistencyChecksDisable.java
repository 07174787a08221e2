/*
 * Records the current schedule status of the global table consistency collector in the shared
 * in-memory store, then switches the collector to inactive and writes "true" or "false" to the
 * result file. setArguments must run before execute, because execute builds its connection from
 * the driver, database and system user set there, and setResultFileWriter must supply the writer.
 * The status read first is the one that gets saved, so the enable command can read it back from
 * the same store key.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class 
TableConsistencyChecksDisable implements CmdClazz 
{
	private Database database 			= null;
	private JdbcDriver jdbcDriver 		= null;
	private JdbcConnection connection 	= null;
	private DatabaseSystemUser  systemUser  	= null;
	
	private String collectorStatus = "";
	private ResultFileWriter writer;
	
	protected TableConsistencyChecksDisable() {}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) 
	{
		this.database 	 = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver  = new JdbcDriver(parameters);
		this.systemUser   = DatabaseSystemUserFactory.getUser(parameters);
	}

	@Override
	public void execute() 
	{
		// The connection is created only when none is held yet, so a connection that is already
		// set is reused.
		if (null == this.connection)
		{
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		
		this.connection.setConnectUser(this.systemUser);
		
		// The version check needs the connect user to be set first. On the skipped version the
		// method returns without writing any result.
		if (TableConsistencyChecksHelper.skipExecution(connection, this.systemUser))
		{
			return;
		}
				
		try 
		{
			// Reading comes before saving and disabling, so the stored value is the status before
			// the change. If the read hit one of the logged database errors, the saved status is
			// the empty string.
			showCollectorSchedule();
			saveCollectorState();
			disableCollector();
			this.writer.append("true");
		} 
		catch (Exception e) 
		{
			this.writer.append("false");
		}
	}
	
	private void showCollectorSchedule()
	{
		this.collectorStatus = TableConsistencyChecksHelper.executeProcedure(TableConsistencyChecksHelper.SHOW_SCHEDULE_PROCEDURE, connection);
		LogFactory.writeLogEntry(getClass(), "Found Collector_Global_Table_Consistency: " + this.collectorStatus);
	}
	
	private void saveCollectorState() 
	{	
		HdbsllibMem mem = HdbsllibMem.getInstance();		
		mem.save(TableConsistencyChecksHelper.COLLECTOR_GLOBAL_TABLE_CONSISTENCY, this.collectorStatus);
	}

	private void disableCollector() 
	{
		String newCollectorStatus = TableConsistencyChecksHelper.executeProcedure(TableConsistencyChecksHelper.DISABLE_COLLECTOR_PROCEDURE, connection);
		LogFactory.writeLogEntry(getClass(), "Changed Collector_Global_Table_Consistency schedule from " + this.collectorStatus  + " to " + newCollectorStatus);
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		this.writer = writer;
	}
}
