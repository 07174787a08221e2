/*
 * Makes HDI usable for the SQL user while connected as the system user. It ensures diserver is
 * active, delegating to the multi-DB or single-DB turn-on command, or stops early when the system
 * database password is missing. It then reuses an existing container group or creates one, and
 * grants privileges through HDIHelper.grantPrivileges. The containerGroupName field passes the
 * chosen name from the group step to the grant step; each branch sets it before the grant. The
 * outcome is reported as "true"/"false" plus a name or marker to the file writer, and as keyed
 * values to resultKeeper.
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
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class HDICreateContainerGroupAddPrivileges extends BatchExecutionBase
{
	private ResultFileWriter resultFileWriter;


	//Database sql fields
	private Database database = null;
	private DatabaseSqlUser databaseUser = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	/**
	 * Set either by shouldCreateContainerGroup, when an existing group is reused, or by
	 * createContainerGroup; read by the grant in execute.
	 */
	private String containerGroupName = null;



	protected HDICreateContainerGroupAddPrivileges()
	{
	}


	@Override
	public void setArguments(CmdClazzParameterMap parameters)
	{
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		// Both users are resolved up front: the system user runs the statements and the SQL user
		// receives the privileges.
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.databaseUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.parameters = parameters;
	}


	/**
	 * Marker written after "false" when diserver is off in a multi-DB system and the system
	 * database password parameter is missing.
	 */
	public static String SYSTEM_DATABASE_SYSTEM_PASSWORD_MISSING = "SYSTEM_DATABASE_SYSTEM_PASSWORD_MISSING";


	@Override
	public void execute()
	{
		// Create the connection
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, database);

		//go on with the SYSTEM USER
		this.connection.setConnectUser(this.systemUser);

		// diserver is always available on HANA 4.0 or newer
		if(this.connection.isHANA4orNewer())
		{
			LogFactory.writeLogEntry(this.getClass(), "Service 'diserver' always available on HANA Cloud Edition.");
		}
		else
		{
			// Step 1: Check if diserver is running
			List<String> result = connection.executeSQLCommand(HDICreateContainerGroupAddPrivilegesSQLs.DISERVER_CHECK_SQL);
			// A count of "0" means no active diserver, so a turn-on command is chosen.
			if (result.get(0).equalsIgnoreCase("0"))
			{
				if(this.connection.isMultiDB())
				{
					if(parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD))
					{
						executeCmdClazz(CmdClazzName.TURN_ON_HDI_MULTI_DB);
					}
					else
					{
						// The file writer takes precedence: when it is set, the keeper is not
						// updated. When neither is set, execution continues with step 2.
						if (null != resultFileWriter)
						{
							resultFileWriter.append("false");
							resultFileWriter.append(SYSTEM_DATABASE_SYSTEM_PASSWORD_MISSING);
							return;
						}
						if(null != resultKeeper)
						{
							resultKeeper.addResult(HDIConstants.HDI_ENABLED, "false");
							resultKeeper.addResult(HDIConstants.DISERVER_IS_ACTIVE, "false");
							return;
						}

					}
				}
				else
				{
					executeCmdClazz(CmdClazzName.TURN_ON_HDI_SINGLE_DB);
				}
			}
		}

		// Step 2: Check if container group can be found server side
		// if not create a container group
		// if name is used for another container group, select a different name
		if (shouldCreateContainerGroup())
		{
			createContainerGroup();
		}

		// Step 3: Add missing privileges (either for newly created or existing container group)
		if(0 == HDIHelper.grantPrivileges(connection, containerGroupName, this.databaseUser))
		{
			if (null != resultFileWriter)
			{
				resultFileWriter.append("true");
				resultFileWriter.append(containerGroupName);
			}

			if(null != resultKeeper)
			{
				resultKeeper.addResult(HDIConstants.HDI_ENABLED, "true");
				resultKeeper.addResult(HDIConstants.CONTAINER_GROUP_NAME, containerGroupName);
				resultKeeper.addResult(HDIConstants.DISERVER_IS_ACTIVE, "true");
			}

		}
		else
		{
			if (null != resultFileWriter)
			{
				resultFileWriter.append("false");
				// Generic marker written when the grant did not return 0.
				resultFileWriter.append("OTHER_ERROR");
			}

			if(null != resultKeeper)
			{
				resultKeeper.addResult(HDIConstants.HDI_ENABLED, "false");
			}
		}

	}
	
	private boolean shouldCreateContainerGroup()
	{
		
		String containerGroupNameInHTA = null;
		if(null != resultKeeper)
		{
			// This is the name HDICheck read from CTS_HOT_CONFIG, if any.
			containerGroupNameInHTA = resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_NAME);
		}

		if(null != containerGroupNameInHTA)
		{
			// An existing group with that name is reused as is; otherwise, or with no keeper or no
			// name, a group is created.
			if(containerGroupExists(connection, systemUser, containerGroupNameInHTA))
			{
				this.containerGroupName = containerGroupNameInHTA;
				return false;
			}
		}
		
		return true;
	}
	

	private void createContainerGroup()
	{
		// The candidate name starts from the SQL user's name, unless findUnusedContainerGroupName
		// picks the HTA name.
		String containerGroupName = findUnusedContainerGroupName(this.databaseUser.getName().get());
		this.containerGroupName = containerGroupName;
		// Quotes in the name are doubled. The three trailing placeholders are output parameters of
		// the procedure.
		String sql = "CALL \"_SYS_DI\".\"CREATE_CONTAINER_GROUP\"('" + 
				containerGroupName.replace("'", "''") +
				"', _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";


		LogFactory.writeLogEntry(this.getClass(), "Run SQL command: " + sql);
		// The braces make this a JDBC call escape, which prepareCall needs for the CALL syntax.
		try (CallableStatement cs = connection.getConnection().prepareCall("{" + sql + "}"))
		{
			cs.registerOutParameter(1, Types.NVARCHAR);

			cs.execute();

			// The procedure's return code is read from the first output parameter; a negative
			// value means failure.
			int rc = cs.getInt(1);

			ResultSet rs = cs.getResultSet();
			// Each row's MESSAGE column is logged, so the procedure's messages appear in the log
			// before any failure is raised.
			while (rs.next())
			{
				LogFactory.writeLogEntry(this.getClass(), rs.getString("MESSAGE"));
			}
			if(rc < 0)
			{
				if (null != resultFileWriter)
				{
					resultFileWriter.append("false");
				}

				LogFactory.writeLogEntry(this.getClass(), "Could not create HDI container group " + containerGroupName);
				// The HdbException thrown here is not caught by the SQLException handler, so it
				// reaches execute's caller.
				throw new HdbException("Could not create HDI container group " + containerGroupName);
			}
		}
		catch(SQLException e)
		{
			if (null != resultFileWriter)
			{
				resultFileWriter.append("false");
			}

			// JDBC errors are rethrown as HdbException with the group name, after "false" has been
			// written to the file.
			throw new HdbException("Could not create HDI container group " + containerGroupName);
		}
	}

	//returns the name from the HTA table if no such container group exists yet,
	//otherwise the given name or, if that is taken, the first free name with an "_HDI_<n>" suffix
	private String findUnusedContainerGroupName(String containerGroupName)
	{
		String containerGroupNameInHTA = null;
		if(null != resultKeeper)
		{
			containerGroupNameInHTA = resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_NAME);
		}

		if(null != containerGroupNameInHTA)
		{
			if(!containerGroupExists(connection, systemUser, containerGroupNameInHTA))
			{
				return containerGroupNameInHTA;
			}
		}

		if(containerGroupExists(connection, systemUser, containerGroupName))
		{
			String hdiName = containerGroupName + "_HDI_";
			// Example with user DEV: if DEV exists, this tries DEV_HDI_1 through DEV_HDI_19 and
			// returns the first free one. If all are taken, DEV_HDI_19 is returned.
			for (int i = 1; i < 20; i++)
			{
				containerGroupName = hdiName + i;
				if (!containerGroupExists(connection, systemUser, containerGroupName))
				{
					return containerGroupName;
				}
			}
		}
		return containerGroupName;
	}


	/**
	 * Side effect: the connection's user is switched to the given system user before the query.
	 */
	public boolean containerGroupExists(JdbcConnection connection, DatabaseSystemUser systemUser, String containerGroup)
	{
		boolean exist = false;
		connection.setConnectUser(systemUser);

		List<String> result = connection.executeSQLCommand("SELECT * FROM \"_SYS_DI\".\"M_ALL_CONTAINER_GROUPS\" WHERE CONTAINER_GROUP_NAME = '"
				+ String.valueOf(containerGroup).replace("'", "''") + "'");
		// Exactly one matching row means the group exists; zero rows, or more than one, count as
		// not existing.
		if(result.size() == 1)
		{
			exist = true;
		}

		return exist;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		// Results go to this writer in addition to resultKeeper; null disables file output.
		this.resultFileWriter = writer;
	}

}
