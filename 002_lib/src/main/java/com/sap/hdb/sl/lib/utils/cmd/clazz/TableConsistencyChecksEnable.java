/*
 * Restores the global table consistency collector after the disable step. It reads the current
 * schedule status and the status that the disable step saved in the shared in-memory store. It
 * runs the enable procedure only when the saved status was Idle or Active and the current one is
 * Inactive. Like the disable command, it needs setArguments and setResultFileWriter before
 * execute, skips the restricted database version without writing a result, and otherwise writes
 * "true" or "false" to the result file.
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
TableConsistencyChecksEnable  implements CmdClazz
{
	private Database database 				= null;
	private JdbcDriver jdbcDriver 			= null;
	private JdbcConnection connection 		= null;
	private DatabaseSystemUser systemUser  	= null;
	
	private String collectorStatus = "";
	/**
	 * Status saved by the disable step. It is null or empty when nothing usable was stored.
	 */
	private String oldCollectorStatus = "";
	private ResultFileWriter writer;


	protected TableConsistencyChecksEnable() {}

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
		if (null == this.connection)
		{
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		
		this.connection.setConnectUser(this.systemUser);
		
		if (TableConsistencyChecksHelper.skipExecution(this.connection, this.systemUser))
		{
			return;
		}
		
		try 
		{
			showCollectorSchedule();
			// The current status is read before the saved one so that restoreCollector can compare
			// the two.
			readOldCollectorState();
			restoreCollector();	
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
	
	private void readOldCollectorState() 
	{
		HdbsllibMem mem = HdbsllibMem.getInstance();
		this.oldCollectorStatus = mem.read(TableConsistencyChecksHelper.COLLECTOR_GLOBAL_TABLE_CONSISTENCY);
	}
	
	/**
	 * The branches are checked in order with case-insensitive comparison, and the first match
	 * wins. Combinations outside them, such as saved Active with current Idle, fall through
	 * without logging or any change. Only the last branch removes the saved entry; in every other
	 * case it stays in the store.
	 */
	private void restoreCollector() 
	{
		// This also covers the disable step having stored the empty string after a logged database
		// error.
		if (null == this.oldCollectorStatus || this.oldCollectorStatus.length() == 0)
		{
			LogFactory.writeLogEntry(getClass(), "No old Collector_Global_Table_Consistency schedule found. Nothing to do.");
		}
		else if (this.collectorStatus.equalsIgnoreCase(this.oldCollectorStatus))
		{
			LogFactory.writeLogEntry(getClass(), "Current Collector_Global_Table_Consistency schedule: " + this.collectorStatus + " equal to old schedule: " + this.oldCollectorStatus + ". Nothing to do.");
		}
		else if (this.oldCollectorStatus.equalsIgnoreCase(TableConsistencyChecksHelper.INACTIVE))
		{
			LogFactory.writeLogEntry(getClass(), "Old Collector_Global_Table_Consistency schedule was " + this.oldCollectorStatus + ". Nothing to do.");
		}
		else if ((this.oldCollectorStatus.equalsIgnoreCase(TableConsistencyChecksHelper.IDLE) ||
				 this.oldCollectorStatus.equalsIgnoreCase(TableConsistencyChecksHelper.ACTIVE)) &&
				 this.collectorStatus.equalsIgnoreCase(TableConsistencyChecksHelper.INACTIVE))
		{
			// Example: with saved "Idle" and current "Inactive" the code reaches here. The enable
			// procedure sets the status to ACTIVE, so the collector ends Active whether the saved
			// value was Idle or Active.
			String newCollectorStatus = TableConsistencyChecksHelper.executeProcedure(TableConsistencyChecksHelper.ENABLE_COLLECTOR_PROCEDURE, connection);
			LogFactory.writeLogEntry(getClass(), "Reset Collector_Global_Table_Consistency schedule from " + this.collectorStatus  + " to " + newCollectorStatus);
			
			HdbsllibMem mem = HdbsllibMem.getInstance();
			// The entry is cleared only after the collector has been re-enabled here.
			mem.delete(TableConsistencyChecksHelper.COLLECTOR_GLOBAL_TABLE_CONSISTENCY);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		this.writer = writer;
	}
}
