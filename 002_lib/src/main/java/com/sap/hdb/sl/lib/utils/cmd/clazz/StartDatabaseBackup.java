/*
 * Runs a data backup to a file after checking that the target can take the database's size.
 * setArguments builds the driver, database, system user and backup name. execute sums the sizes
 * from M_VOLUME_SIZES, runs BACKUP CHECK with that total, then runs BACKUP DATA, and stops at the
 * first handled failure. Each handled outcome writes "true" or "false", and every "false" is
 * followed by a message line.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseBackupName;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.List;

public class StartDatabaseBackup implements CmdClazz {

    private JdbcDriver jdbcDriver = null;
    private DatabaseSystemUser systemUser = null;
    private Database database = null;
    private JdbcConnection connection = null;
    private DatabaseBackupName backupName;
    private ResultFileWriter resultFileWriter;

    protected StartDatabaseBackup() {
        super();
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        jdbcDriver = new JdbcDriver(parameters);
        database = InstanceFactory.getDatabaseInstance(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);
        // The connect user is set on the database object here, before execute builds the
        // connection from that object.
        database.setConnectUser(systemUser);
        backupName = new DatabaseBackupName(parameters);
    }

    public void execute() {
        // Opened on the first execute and kept for later calls on this instance.
        if (connection == null) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }

        // Check the database size
        List<String> result =
                connection.executeSQLCommand("SELECT SUM(CASE WHEN \"LOG_SIZE\" = -1 then \"DATA_SIZE\" else \"LOG_SIZE\" END)"
                        + " AS TOTAL_BYTES from \"PUBLIC\".\"M_VOLUME_SIZES\"");

        // Each volume adds its LOG_SIZE, or its DATA_SIZE where LOG_SIZE is -1. Volumes (LOG -1,
        // DATA 500) and (LOG 200, DATA 900) total 700. A null or empty result stops the command
        // here.
        if (result == null || result.size() == 0) {
            resultFileWriter.append(String.valueOf(false));
            resultFileWriter.append("Error determining the database size.");
            return;
        }

        long dbSize;

        try {
            // Only the first returned value is used; a value Long.parseLong rejects is written to
            // the result instead of being thrown.
            dbSize = Long.parseLong(result.get(0));
        } catch (NumberFormatException e) {
            resultFileWriter.append(String.valueOf(false));
            resultFileWriter.append("The database size returned by the database is not a valid number: " + result.get(0));
            return;
        }

        // Escape single quotes for use inside an SQL string literal
        String backupFile = String.valueOf(backupName.getValue()).replace("'", "''");

        // Doubling single quotes keeps the name inside the SQL string literal, so a'b becomes
        // a''b. The check statement runs with the measured byte count before any data is backed
        // up.
        try {
            connection.executeSQLCommandNoReslt(
                    "BACKUP CHECK USING FILE ('" + backupFile + "') SIZE " + dbSize);
        } catch (HdbException e) {
            resultFileWriter.append(String.valueOf(false));

            // The error code is read from the connection, not from the exception. Code 14 is
            // reported as a lack of space on the backup volume; any other code is reported with
            // the exception message.
            if (connection.getErrorCode() == 14) {
                resultFileWriter.append("There is not enough space available on the backup volume.");
            } else {
                resultFileWriter.append("An unknown error occurred: " + e.getMessage());
            }

            return;
        }

        // On a single-database system the statement reads BACKUP DATA ALL; with multiple databases
        // it is limited to this database's SID through a FOR clause.
        String limitation = "ALL";

        if (connection.isMultiDB()) {
            limitation = " FOR " + database.getSid();
        }

        try {
            connection.executeSQLCommandNoReslt("BACKUP DATA " + limitation + " USING FILE ('" + backupFile + "')");
        } catch (HdbException e) {
            resultFileWriter.append(String.valueOf(false));
            resultFileWriter.append("An error occurred while executing the database backup: " + e.getMessage());
            return;
        }

        // Written only after both the check and the backup statement have succeeded.
        resultFileWriter.append(String.valueOf(true));

    }

    @Override
    public void setResultFileWriter(ResultFileWriter resultFileWriter) {
        this.resultFileWriter = resultFileWriter;
    }

}
