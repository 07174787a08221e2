/*
 * Re-grants HDI privileges to the SQL user on the container group recorded in CTS_HOT_CONFIG. This
 * happens only when the basis release requires HDI but the HDI check reports it disabled. If the
 * release does not require HDI, execute returns before any check runs. Each run replaces
 * resultKeeper with a fresh one, so only this run's HDI_CHECK values drive the decision. The grant
 * runs as the system user, and nothing is written to a result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.hdi.HDIHelper;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class HDICheckRepairPrivileges extends BatchExecutionBase
{

	//Database sql fields
	private Database database = null;
	private DatabaseSqlUser databaseUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private DatabaseSystemUser systemUser = null;

	
	
	protected HDICheckRepairPrivileges()
	{
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters)
	{
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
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
		
		// Create the connection
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, database);
		
		//check if the SAP_BASIS release needs HDI
		this.databaseUser = DatabaseSqlUserFactory.getUser(parameters);
				
		// The basis release is read as the SQL user; that same user object is the grantee later.
		String sap_basis = HDIHelper.checkCVERSBasis(this.connection, this.databaseUser);
		
		// Early exit: no check and no grants for releases that do not need HDI.
		if(!HDIHelper.sapBasisNeedsHdi(sap_basis))
		{
			return;
		}
		
		// Get HDI result
		resultKeeper = new BatchExecutionResult();
		
		// HDI_CHECK fills the new resultKeeper, and the condition below reads from it.
		executeCmdClazz(CmdClazzName.HDI_CHECK);
		
		//check if need to repair the privileges
		if(	resultKeeper.getResult(HDIConstants.HDI_ENABLED).equalsIgnoreCase("false") && 
			HDIHelper.sapBasisNeedsHdi(resultKeeper.getResult(HDIConstants.SAP_BASIS)) &&
			resultKeeper.getResult(HDIConstants.HTA_TABLE_EXISTS).equalsIgnoreCase("true") && 
			resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_SET_IN_HTA).equalsIgnoreCase("true"))
		{
			
			// The system user is resolved only when a repair is actually needed.
			this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
			
			//go on with current SYS user
			this.connection.setConnectUser(this.systemUser);
			
			// The group name comes from the check, and the condition above ensures it was
			// registered in the HTA table.
			String containerGroupNameInHTA = resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_NAME);
			
			//grant HDI privileges to the database user on container group
			HDIHelper.grantPrivileges(this.connection, containerGroupNameInHTA, this.databaseUser);
		}

		
	}

	/**
	 * This is a no-op: the class never writes a result file.
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		// Does not write to a file
		
		
	}

	

}
