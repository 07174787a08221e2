/*
 * Recovers one tenant database from an external backup tool through backint, working over JDBC
 * against the system database. setArguments builds the tenant SID, the system database user, the
 * instance, the driver, the backup name and location, and the external tool settings. execute
 * opens one connection to the system database, looks up the tenant and then stops it, starts the
 * backint recovery and starts it again, in that order. No return code is checked, and only log
 * entries record progress.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseBackupLocation;
import com.sap.hdb.sl.lib.instance.DatabaseBackupName;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.ExternalBackupTool;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

public class StartDatabaseRecoveryTenantBackint implements CmdClazz {

	private DatabaseBackupName backupName;
	private DatabaseBackupLocation backupLocation;
	private Sid tenantSid;
	private DatabaseSystemUser systemDatabaseUser;
	private Database systemDatabase;
	private JdbcDriver jdbcDriver;
	private ResultFileWriter resultWriter;
	/**
	 * Supplies the source SID that the backint recovery call receives along with the backup name.
	 */
	private ExternalBackupTool externalBackupTool;

	protected StartDatabaseRecoveryTenantBackint() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
		this.systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		this.systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.backupName = new DatabaseBackupName(parameters);
		this.backupLocation = new DatabaseBackupLocation(parameters);
		this.externalBackupTool = new ExternalBackupTool(parameters);
	}

	@Override
	public void execute() {
		LogFactory.writeLogEntry(this.getClass(), "Stopping HANA tenant " + this.tenantSid);
		// One system database connection serves every tenant step, so stopping the tenant leaves
		// it open.
		JdbcConnection connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.systemDatabase);
		DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(this.tenantSid, connection);
		// The tenant must be stopped before recovery is started on it.
		tenant.stop(connection, this.systemDatabaseUser);
		LogFactory.writeLogEntry(this.getClass(), "Starting recovery of HANA tenant  " + this.tenantSid + " using external backup.");
        // The backup name is passed as-is with no location prefix, together with the source SID
        // from the external tool settings.
        tenant.startRecoveryBackintAsync(connection, this.systemDatabaseUser, backupName.getValue(), externalBackupTool.getSourceSid());
		LogFactory.writeLogEntry(this.getClass(), "Starting HANA tenant " + this.tenantSid);
		// Starting the tenant follows the recovery call and comes last before success is logged.
		tenant.start(connection, this.systemDatabaseUser);
		LogFactory.writeLogEntry(this.getClass(), "Database recovery was successful.");
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
