/*
 * Runs the HDI check and then tries to repair what it reports, using the values HDICheck stores in
 * resultKeeper. If HDI is off and the basis release is in range, it runs the container group
 * creation. It registers the group in CTS_HOT_CONFIG when the parameter asks for that, and turns
 * on diserver through the multi-DB or single-DB sub-command. Each later step reads resultKeeper
 * again, so the keys written by HDICheck must be present before the equalsIgnoreCase calls.
 * Finally it writes the keeper's values in the same layout HDICheck uses.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

public class HDICheckEnable extends BatchExecutionBase 
{
	
	private ResultFileWriter resultFileWriter;

	//Database sql fields
	private Database database = null;
	private DatabaseSqlUser databaseUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	
	
	protected HDICheckEnable() 
	{
		super();
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters)
	{
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		// The parameters are kept for the sub-commands and for resolving the SQL user later; no
		// database user is resolved at this point.
		this.parameters = parameters;
	}

	@Override
	public void execute()
	{
		
		// Create the connection
		if (null == this.connection)
		{
			this.connection = JdbcConnectionFactory.getInstance(
					this.jdbcDriver, database);
		}
		
		// Get HDI result
		if(null == resultKeeper)
		{
			// A keeper passed in from outside is reused; a new one is created only when none
			// exists.
			resultKeeper = new BatchExecutionResult();
		}
		executeCmdClazz(CmdClazzName.HDI_CHECK);
		
		if(resultKeeper.getResult(HDIConstants.HDI_ENABLED).equalsIgnoreCase("false"))
		{
			String sapBasis = resultKeeper.getResult(HDIConstants.SAP_BASIS);
			// Example: "755" triggers container group creation, while "740" or a non-numeric value
			// skips it.
			if(this.sapBasisNeedsHdi(sapBasis))
			{
				executeCmdClazz(CmdClazzName.CREATE_HDI_CONTAINER_GROUP_ADD_PRIVILEGES);	
			}
		}
	
		//Try to set the container in HTA if not there and supposed to be set
		if(resultKeeper.getResult(HDIConstants.HTA_TABLE_EXISTS).equalsIgnoreCase("true") && 
				resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_SET_IN_HTA).equalsIgnoreCase("false") &&
				parameters.containsKey(CmdClazzParameterName.HDI_SET_CONTAINER_GROUP_IN_HTA) &&
				parameters.get(CmdClazzParameterName.HDI_SET_CONTAINER_GROUP_IN_HTA).getValue().equalsIgnoreCase("true"))
		{
			// Runs only if the HTA table exists, no group is registered yet, and
			// HDI_SET_CONTAINER_GROUP_IN_HTA is present and equals "true", ignoring case.
			this.setContainerGroupInHta(resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_NAME));	
		}
		
		
		// Try to turn on and check if on
		if(resultKeeper.getResult(HDIConstants.DISERVER_IS_ACTIVE).equalsIgnoreCase("false"))
		{
			if(this.connection.isMultiDB())
			{
				// In a multi-DB system, turning diserver on needs the system database password.
				// Without it, execute only logs the problem and continues.
				if(parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD))
				{
					executeCmdClazz(CmdClazzName.TURN_ON_HDI_MULTI_DB);
				}
				else
				{
					LogFactory.writeLogEntry(getClass(), "Could not turn on HDI. Missing SYSTEM_DATABASE_SYSTEM_USER_PASSWORD.");
				}
			}
			else
			{
				executeCmdClazz(CmdClazzName.TURN_ON_HDI_SINGLE_DB);
			}
		}

		//write results in file
		if (null != resultFileWriter)
		{
			// Output mirrors HDICheck: an unkeyed HDI flag followed by "key=value" lines, all
			// taken from resultKeeper.
			resultFileWriter.append(resultKeeper.getResult(HDIConstants.HDI_ENABLED));
			resultFileWriter.append(HDIConstants.CONTAINER_GROUP_NAME + "=" + resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_NAME));
			resultFileWriter.append(HDIConstants.CONTAINER_GROUP_SET_IN_HTA + "=" + resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_SET_IN_HTA));
			resultFileWriter.append(HDIConstants.DISERVER_IS_ACTIVE + "=" + resultKeeper.getResult(HDIConstants.DISERVER_IS_ACTIVE));
			resultFileWriter.append(HDIConstants.SAP_BASIS + "=" + resultKeeper.getResult(HDIConstants.SAP_BASIS));
			resultFileWriter.append(HDIConstants.HTA_TABLE_EXISTS + "=" + resultKeeper.getResult(HDIConstants.HTA_TABLE_EXISTS));
		}
		
	}
	


	private void setContainerGroupInHta(String containerName)
	{
		// The SQL user is resolved only here, so the INSERT below runs as that user.
		this.databaseUser = DatabaseSqlUserFactory.getUser(parameters);
		this.connection.setConnectUser(databaseUser);
		try
		{
			// Quotes in the name are doubled. The timestamp is rendered as YYYYMMDDHH24MISS digits
			// plus one fractional digit and stored as a 15-digit decimal with scale 0.
			this.connection.executeSQLCommandNoReslt("INSERT INTO CTS_HOT_CONFIG VALUES ('ALL', 'HDI_CONTAINER_GROUP', '"
					+ String.valueOf(containerName).replace("'", "''")
					+ "', TO_DECIMAL(TO_VARCHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS.FF1'), 15, 0), 'HDBSLLIB')");
			// The keeper is marked "true" only after the INSERT succeeds.
			resultKeeper.addResult(HDIConstants.CONTAINER_GROUP_SET_IN_HTA,"true");
		}
		catch(HdbException e)
		{
			// Failures are logged and not rethrown, so execute goes on to the diserver step.
			LogFactory.writeLogEntry(getClass(), "Could not set container group name " + containerName + " in HTA. " + e.getMessage());
		}
		
		
	}

	private boolean sapBasisNeedsHdi(String versionStr)
	{
		//752 to 759 and 769 or newer
		int version = 0;
		try
		{
			// A null or non-numeric string throws NumberFormatException, which is reported as "no
			// HDI needed".
			version = Integer.parseInt(versionStr);
		}
		catch(NumberFormatException e)
		{
			LogFactory.writeLogEntry(this.getClass(), "Could not parse SAP_BASIS release to int, read from CVERS " + versionStr);
			return false;
		}
		
		// && binds tighter than ||. 752 to 759 inclusive or any value from 769 returns true, so
		// 760 to 768 return false.
		if(version >= 752 && version <= 759 
				|| version >= 769)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		this.resultFileWriter = writer;
		
	}

}
