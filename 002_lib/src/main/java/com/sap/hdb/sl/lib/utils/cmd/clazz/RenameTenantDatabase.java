/*
 * Renames a tenant database through the system database. setArguments reads the old and new tenant
 * SIDs, the system database user and the system database instance. execute uses one
 * system-database connection to stop the old tenant, rename it and start it under the new SID.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.instance.TenantSid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

/**
 * Rename a tenant database.
 *
 */
public class RenameTenantDatabase implements CmdClazz {

	private Sid tenantSid;
	private Sid tenantSidNew;
	private DatabaseSystemUser systemDatabaseUser;
	private Database systemDatabase;
	private JdbcDriver jdbcDriver;
	private ResultFileWriter resultWriter;

	/**
	 * Protected constructor
	 */
	protected RenameTenantDatabase() {

	}

	/**
	 * Set the required parameters, among them:
	 * <ul>
	 * <li>DATABASE_SID = existing tenant SID
	 * <li>DATABASE_SID_NEW = SID for the target tenant
	 * </ul>
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		// Both SIDs are built as TenantSid from DATABASE_SID and DATABASE_SID_NEW, so both
		// parameters must be present.
		this.tenantSid = new TenantSid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
		this.tenantSidNew = new TenantSid(parameters.get(CmdClazzParameterName.DATABASE_SID_NEW).getValue());
		this.systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		this.systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * First the existing tenant is stopped. After that the rename is performed
	 * and the target tenant is started.
	 */
	@Override
	public void execute() {

		LogFactory.writeLogEntry(this.getClass(), "Stopping HANA tenant " + tenantSid);
		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
		DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);
		// The tenant object for the new SID is built before the rename and is used only for the
		// final start.
		DatabaseTenant tenantNew = InstanceFactory.getDatabaseTenant(tenantSidNew, connection);
		// The stop must come before the rename. No exceptions are caught in this method, so a
		// failure in rename or start reaches the caller after the tenant has already been stopped.
		tenant.stop(connection, systemDatabaseUser);

		LogFactory.writeLogEntry(this.getClass(),
				"Starting rename of HANA tenant  " + tenantSid + " to " + tenantSidNew);
		tenant.rename(connection, systemDatabaseUser, tenantSidNew);

		LogFactory.writeLogEntry(this.getClass(), "Starting HANA tenant " + tenantSidNew);
		tenantNew.start(connection, systemDatabaseUser);

		LogFactory.writeLogEntry(this.getClass(), "Database rename was successful.");

	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

}
