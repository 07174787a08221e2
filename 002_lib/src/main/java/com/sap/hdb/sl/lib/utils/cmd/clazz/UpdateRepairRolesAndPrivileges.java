/*
 * Checks and repairs the roles and privileges of a SQL user. The DBA Cockpit role is created if
 * privileges are missing and granted if the user does not hold it yet. For any user other than
 * DBACOCKPIT, the same is done for the user role, followed by a fixed series of further commands.
 * An optional destvers value from the extra options is kept in the shared in-memory store during
 * the run and always removed afterwards. Parameters and the result writer come from
 * BatchExecutionBase, and "true" is written only when every step returns, because failures
 * propagate as exceptions.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.MissingPrivileges;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

public class 
UpdateRepairRolesAndPrivileges 
extends BatchExecutionBase
{
	private JdbcConnection  connection;
	private DatabaseSqlUser sqlUser;
	private DatabaseSystemUser systemUser;
	/**
	 * Raw ADD_OPTIONS value. Only a value starting with the "destvers=" prefix is acted on.
	 */
	private String option = null;
	
	protected UpdateRepairRolesAndPrivileges() {}

	@Override
	public void execute()
	{ 	
		this.sqlUser = DatabaseSqlUserFactory.getUser(this.parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(this.parameters);
			
		// Create the database connection
		Database database = InstanceFactory.getDatabaseInstance(this.parameters);		
		JdbcDriver jdbcDriver = new JdbcDriver(this.parameters);
		this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		
		String userName = sqlUser.getName().get();
		
		// Special handling of destvers option, e.g. destvers=22;
		// a numeric value is stored in the memory.
		if (this.parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS))
		{
			this.option = this.parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
			
			if (null != this.option && this.option.startsWith("destvers="))
			{
				// Takes the text after the first '=', so "destvers=22" gives "22".
				String destvers = this.option.substring(this.option.indexOf("=") +1);
				
				try 
				{
					// The parse only validates the value. For "destvers=abc" the
					// NumberFormatException is swallowed, nothing is saved, and the run continues.
					Integer.parseInt(destvers);
					LogFactory.writeLogEntry(UpdateRepairRolesAndPrivileges.class, "Using: " + this.option);
			    	HdbsllibMem mem = HdbsllibMem.getInstance();
					mem.save(HdbsllibMem.DESTVERS, destvers);
				} 
				catch(NumberFormatException nfe)
				{
					destvers = null;
				}				
			}

		}
		
		// The finally block removes DESTVERS even when the user name is rejected or a repair step
		// fails, so the value does not carry over to later commands.
		try
		{
		// Handle all known forbidden cases.
		this.abortForForbiddenUserNames(userName);
		
		// DBACOCKPIT users must only be granted DBA Cockpit roles
		if ("DBACOCKPIT".equalsIgnoreCase(userName))
		{
			this.repairRolesForUserDbacockpit();
		}
		// all other users must get DBA Cockpit roles and granted roles for sql user.
		else
		{
			this.repairRolesForUserDbacockpit();
			this.repairRolesForSqlUser();
		}
		
		}
		finally
		{
		// Cleanup the memory.
    	HdbsllibMem mem = HdbsllibMem.getInstance();
		mem.delete(HdbsllibMem.DESTVERS);
		}

		this.writer.append("true");
	}
	
	private void repairRolesForSqlUser()
	{
		// The role name is put into the shared parameter map before CREATE_ROLE may run. It
		// replaces the DBA_COCKPIT entry written by repairRolesForUserDbacockpit, which always
		// runs first.
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.USER);
		parameters.put(CmdClazzParameterName.DATABASE_USER_ROLE, new DatabaseUserRoleName(DatabaseUserRoleName.Role.USER));
		
		MissingPrivileges missing = role.checkPrivileges(this.connection, this.systemUser, this.sqlUser);

		if (missing.hasMissing())
		{
			this.executeCmdClazz(CmdClazzName.CREATE_ROLE);
		}
		
		grantRoleToUser(role, this.sqlUser);	
		
		// These commands run in this order, after the user role has been checked and granted.
		this.executeCmdClazzes(new CmdClazzNameIF[]{
				CmdClazzName.ADD_SQL_PRIVILEGES_TO_DBACOCKPIT_ROLE,
				CmdClazzName.CREATE_ABAP_ROLES,
				CmdClazzName.ADD_SQL_PRIVILEGES_TO_ABAP_ROLES,
				CmdClazzName.ADD_AFL_ROLES_TO_USER, 
				CmdClazzName.CREATE_LCAALERTS_SCHEMA,
				CmdClazzName.ADD_PRIVILEGES_TO_SYS_REPO,
				CmdClazzName.CREATE_TABLE_REDISTRIBUTION_ROLE,
				CmdClazzName.HDI_CHECK_REPAIR_PRIVILEGES,
				CmdClazzName.CREATE_DATABASE_CONFIGURATIONS,
				CmdClazzName.ADD_PRIVILEGES_FOR_EPM
				});
	}
	
	
	private void repairRolesForUserDbacockpit()
	{
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.DBA_COCKPIT);
		parameters.put(CmdClazzParameterName.DATABASE_USER_ROLE, new DatabaseUserRoleName(DatabaseUserRoleName.Role.DBA_COCKPIT));
		
		// Privileges are checked through the system user against the SQL user. If anything is
		// missing, the role is built through CREATE_ROLE before it is granted.
		MissingPrivileges missing = role.checkPrivileges(this.connection, this.systemUser, this.sqlUser);

		if (missing.hasMissing())
		{
			this.executeCmdClazz(CmdClazzName.CREATE_ROLE);
		}
		
		grantRoleToUser(role, this.sqlUser);
	}
	
	private void abortForForbiddenUserNames(String userName)
	{
		// equalsIgnoreCase rejects SYSTEM and SYS in any case, and any name beginning with '_' is
		// rejected as well.
		if (userName.equalsIgnoreCase("SYSTEM") || userName.equalsIgnoreCase("SYS") || userName.startsWith("_"))
		{
			throw new HdbException(userName + " is not a valid SQL user for this CmdClazz!");
		}
	}
	
	/**
	 * Grants the role only when the user does not already hold it, so repeated runs do not grant
	 * it twice.
	 */
	public void 
	grantRoleToUser(DatabaseUserRole role, DatabaseSqlUser sqlUser)
	{
		boolean granted = PrivilegesUtils.checkRole(this.connection, role.getName().get(), sqlUser.getName().get());
		
		if (granted == false)
		{
			role.grantTo(this.connection, this.systemUser, sqlUser);
		}
	}
	
}
