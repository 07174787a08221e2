/*
 * Checks whether HDI is usable for the configured SQL user and publishes six status values.
 * execute connects, reads the basis release through HDIHelper, looks up a container group name in
 * CTS_HOT_CONFIG if that table exists, and runs schema and privilege checks only when a name was
 * found. It then checks the diserver service and writes the same values to an optional
 * ResultFileWriter and to resultKeeper. The flags are instance fields that start as "false", and
 * execute only ever sets them to "true", so a reused instance keeps earlier positives.
 * setArguments must run before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.hdi.HDIHelper;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

import java.util.List;

public class HDICheck extends BatchExecutionBase implements CmdClazz
{
	
	/**
	 * Optional output target; when null, execute writes results only to resultKeeper.
	 */
	private ResultFileWriter resultFileWriter;


	//Database sql fields
	private Database database = null;
	private DatabaseSqlUser databaseUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	protected HDICheck() {}

	//state fields
	String htaTableExists = "false";
	/**
	 * Flags are held as the strings "true" and "false" because they go straight into "key=value"
	 * lines and resultKeeper entries.
	 */
	String containerSetInHta = "false";
	String isDiserverAcive = "false";

	
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters)
	{
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.databaseUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);	
	}

	@Override
	public void execute() 
	{
		// Create the connection
		if (null == this.connection)
		{
			// The connection is created once and reused by later execute calls on the same
			// instance.
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		// The connect user is set on every run, so the checks below run as the SQL user from
		// setArguments.
		this.connection.setConnectUser(databaseUser);
		
//		check cvers sap basis
		String cvers_basis = HDIHelper.checkCVERSBasis(this.connection, this.databaseUser);
		
		// make the checks
		String containerName = null;
		// Without the table there is no lookup, containerName stays null, and hdiEnabled stays
		// "false".
		if (HDIHelper.tableExists(connection, "CTS_HOT_CONFIG"))
		{
			htaTableExists = "true";
			containerName = this.getContainerFromHtaTable();
			if (null != containerName)
			{
				containerSetInHta = "true";
			}
		}
		
		String hdiEnabled = "false";
		// Short-circuit: makeOtherChecks is only called when a container name was read from
		// CTS_HOT_CONFIG.
		if ((null != containerName) && makeOtherChecks(containerName))
		{
			hdiEnabled = "true";
		}
	
		// The diserver check runs whatever the HDI result is.
		checkDiserver();
		
		//write results in files
		if (null != resultFileWriter)
		{
			// The first line is the bare HDI flag with no key; the rest are "key=value". A null
			// container name is printed as "null".
			resultFileWriter.append(hdiEnabled);
			resultFileWriter.append(HDIConstants.CONTAINER_GROUP_NAME + "=" + containerName);
			resultFileWriter.append(HDIConstants.CONTAINER_GROUP_SET_IN_HTA + "=" + containerSetInHta);
			resultFileWriter.append(HDIConstants.DISERVER_IS_ACTIVE + "=" + isDiserverAcive);
			resultFileWriter.append(HDIConstants.SAP_BASIS + "=" + cvers_basis);
			resultFileWriter.append(HDIConstants.HTA_TABLE_EXISTS + "=" + htaTableExists);
		}
		
//		write results in shared resultKeeper
		if(null != resultKeeper)
		{
			resultKeeper.addResult(HDIConstants.HDI_ENABLED, hdiEnabled);
			resultKeeper.addResult(HDIConstants.CONTAINER_GROUP_NAME, containerName);
			resultKeeper.addResult(HDIConstants.CONTAINER_GROUP_SET_IN_HTA, containerSetInHta);
			resultKeeper.addResult(HDIConstants.DISERVER_IS_ACTIVE, isDiserverAcive);
			resultKeeper.addResult(HDIConstants.SAP_BASIS, cvers_basis);
			resultKeeper.addResult(HDIConstants.HTA_TABLE_EXISTS, htaTableExists);
		}
		
	}

	private void checkDiserver() 
	{
		//diserver is always available on "HANA Cloud Edition"
		if(this.connection.isHANA4orNewer())
		{
			LogFactory.writeLogEntry(this.getClass(), "Service 'diserver' always available on HANA Cloud Edition.");
			isDiserverAcive = "true";
		}
		else
		{
			//check if service diserver is active
			List<String> result = connection.executeSQLCommand("SELECT COUNT(*) FROM PUBLIC.M_SERVICES WHERE SERVICE_NAME='diserver' AND ACTIVE_STATUS='YES'");
			// The query returns the count as a string, and only exactly "1" marks the service
			// active; "0" leaves the flag "false".
			if (result.get(0).equals("1"))
			{
				isDiserverAcive = "true";
			}
		}
		
	}

	private boolean makeOtherChecks(String containerName) 
	{
		//with current user: SELECT COUNT(*) FROM SYS.SCHEMAS WHERE SCHEMA_NAME='_SYS_DI' --> must be 1
		boolean sysDiSchemaExists = false;
		boolean contGroupSchemaExists = false;
		boolean privilegOnSysDiTable = false;
		List<String> result = connection.executeSQLCommand("SELECT count(*) FROM SYS.SCHEMAS WHERE SCHEMA_NAME = '_SYS_DI'");
		if (result.get(0).equals("1"))
		{
			sysDiSchemaExists = true;
		}
		
		if(sysDiSchemaExists)
		{
			//_SYS_DI#<container group> --> must be 1
			String containerGroupSchema = "_SYS_DI#" + containerName;
			// Single quotes are doubled, so a group O'X is queried as '_SYS_DI#O''X'.
			// HAS_PRIVILEGES = 'TRUE' counts the schema only if the current user holds privileges
			// on it.
			result = connection.executeSQLCommand("SELECT COUNT(*) FROM SYS.SCHEMAS WHERE SCHEMA_NAME = '"
					+ containerGroupSchema.replace("'", "''") + "' " + "AND HAS_PRIVILEGES = 'TRUE'");
			if (result.get(0).equals("1"))
			{
				contGroupSchemaExists = true;
			}
		}
		
		// right query SELECT * "_SYS_DI". "T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES" --> privileges ok otherwise error: insufficient privilege
		try 
		{
			// This runs even when _SYS_DI was not found; a successful select alone sets the flag.
			connection.executeSQLCommand("select * from \"_SYS_DI\".\"T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES\"");
			privilegOnSysDiTable = true;		
		}
		catch (HdbException e)
		{
			// Every HdbException is caught here, so the flag stays false whatever the cause of the
			// error.
			if(e.testInsufficientPrivilege())
			{
				privilegOnSysDiTable = false;	
			}
		}
		
		// HDI counts as enabled only when all three checks passed.
		return sysDiSchemaExists && contGroupSchemaExists && privilegOnSysDiTable;		
	}

	
	private String getContainerFromHtaTable()
	{
		
		List<String> result = connection.executeSQLCommand("SELECT VALUE from CTS_HOT_CONFIG WHERE NAME = 'HDI_CONTAINER_GROUP'");
		// Only the first returned value is used; with no row the method returns null and the HTA
		// flag stays "false".
		if(result.size() > 0)
		{
			return result.get(0);
		}
		else
		{
			return null;
		}
		
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		this.resultFileWriter = writer;
	}

}
