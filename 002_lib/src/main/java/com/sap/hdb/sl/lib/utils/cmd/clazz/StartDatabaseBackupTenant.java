/*
 * Starts a backup of one tenant database through a connection to the system database. setArguments
 * reads the tenant SID, system-database user, driver, and backup name and location, plus backup
 * options that default to an empty string. execute joins the location and name into a path, looks
 * up the tenant over a system-database connection, and passes the path and options to the tenant's
 * startBackup. Nothing is appended to the result writer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseBackupLocation;
import com.sap.hdb.sl.lib.instance.DatabaseBackupName;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

/**
 * Starts backup of an tenant DB.
 *
 */
public class StartDatabaseBackupTenant implements CmdClazz {

    private DatabaseBackupName backupName;
    private DatabaseBackupLocation backupLocation;
    private String backupOptions = "";
    private Sid tenantSid;
    private DatabaseSystemUser systemDatabaseUser;
    private Database systemDatabase;
    private JdbcDriver jdbcDriver;
    private ResultFileWriter resultWriter;

    protected StartDatabaseBackupTenant() {
        super();
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
        systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
        systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        backupName = new DatabaseBackupName(parameters);
        backupLocation = new DatabaseBackupLocation(parameters);
        
        // Without this entry the options stay empty, so the log shows empty brackets and
        // startBackup receives an empty string.
        if (parameters.containsKey(CmdClazzParameterName.DATABASE_BACKUP_OPTIONS)) {
            backupOptions = parameters.get(CmdClazzParameterName.DATABASE_BACKUP_OPTIONS).getValue();
        }
    }

    public void execute() {
    	// Joined with a single slash, so location /backup and name data1 give /backup/data1.
    	String backupPath = backupLocation.getValue() + "/" + backupName.getValue();
        // A new connection is opened on every execute and is not kept in a field.
        JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
        LogFactory.writeLogEntry(getClass(), "Starting backup of HANA tenant  " + tenantSid + " to location " + backupPath +
                " with backup options: [" + backupOptions + "]");
        
        // The tenant is resolved through the system-database connection, and the same connection
        // and system-database user are then passed to startBackup.
        DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);
        tenant.startBackup(connection, systemDatabaseUser, backupPath, backupOptions);
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }

}
