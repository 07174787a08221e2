/*
 * Switches the database log mode to normal and reports the outcome as lines in a result file.
 * setArguments builds the database, system user, JDBC driver and log-mode helper from the
 * parameter map, and setResultFileWriter supplies the writer. Both must run before execute,
 * because execute dereferences all of them. execute reads the log mode and backup state through
 * DatabaseLogMode.check. It changes the mode only when a full backup exists and the mode is not
 * already normal. On every path that does not throw, it ends by appending the helper's log_mode
 * value.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseLogMode;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

/**
 * This class enables LOG Archivation.
 *
 */
public class SetLogModeNormal implements CmdClazz {

    private Database database;
    private DatabaseSystemUser systemUser;
    private JdbcDriver jdbcDriver;
    private JdbcConnection connection;
    private ResultFileWriter resultFileWriter;
    private DatabaseLogMode dbLogMode;

    /**
     * The four status tokens; each execute call writes at most one of them, always before the
     * log-mode line.
     */
    private static String ARCHIVING_ENABLED_SUCCESSFULLY = "ARCHIVING_ENABLED_SUCCESSFULLY";
    private static String ARCHIVING_WAS_ENABLED = "ARCHIVING_WAS_ENABLED";
    private static String ARCHIVING_CANNOT_ENABLE = "ARCHIVING_CANNOT_ENABLE";
    private static String ARCHIVING_ENABLED_BUT_NO_BACKUP = "ARCHIVING_ENABLED_BUT_NO_BACKUP";

    protected SetLogModeNormal() {
        super();
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        dbLogMode = new DatabaseLogMode();

    }

    @Override
    public void execute() {
        // The connection is opened on the first execute and reused by later calls on the same
        // instance; the connect user is set only when the connection is created.
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
            connection.setConnectUser(systemUser);
        }
        // Runs before any of the dbLogMode queries below, with the same connection and user that
        // are later passed to setLogMode.
        dbLogMode.check(connection, systemUser);

        // Without a full backup the mode is not touched at all. The message states that normal
        // mode then behaves like overwrite, so the result asks the user for a backup instead.
        if (dbLogMode.fullBackupExists()) {
            if (dbLogMode.isLogModeNormal()) {
                resultFileWriter.append(ARCHIVING_WAS_ENABLED);
                LogFactory.writeLogEntry(getClass(), "log_mode is already set to normal.");
            } else if (dbLogMode.isLogModeOverwrite()) {

                // In this branch a failure is reported only through the return value; an
                // HdbException from setLogMode is not caught here and leaves execute before any
                // status line is written.
                boolean success = dbLogMode.setLogMode(connection, systemUser, DatabaseLogMode.NORMAL);

                if (success) {
                    resultFileWriter.append(ARCHIVING_ENABLED_SUCCESSFULLY);
                    LogFactory.writeLogEntry(getClass(), "log_mode was successfully set to normal.");
                } else {
                    resultFileWriter.append(ARCHIVING_CANNOT_ENABLE);
                    LogFactory.writeLogEntry(getClass(), "log_mode could not be set to normal.");
                }
            } else if (dbLogMode.isLogModeNull()) {
                boolean success = false;

                try {
                    success = dbLogMode.setLogMode(connection, systemUser, DatabaseLogMode.NORMAL);
                } catch (HdbException e) {
                    LogFactory.writeLogEntry(getClass(), "log_mode could not be set to normal. " + e.getMessage());
                }

                if (success) {
                    resultFileWriter.append(ARCHIVING_ENABLED_SUCCESSFULLY);
                    LogFactory.writeLogEntry(getClass(), "log_mode was successfully set to normal.");
                } else {
                    resultFileWriter.append(ARCHIVING_CANNOT_ENABLE);
                    LogFactory.writeLogEntry(getClass(), "log_mode could not be set to normal.");
                }
            }
        } else {
            resultFileWriter.append(ARCHIVING_ENABLED_BUT_NO_BACKUP);
            LogFactory.writeLogEntry(getClass(),
                    "No full backup exists, log_mode normal behaves like overwrite, ask user to make a full backup.");
        }

        // Reached by every branch, including one where no mode matched and no token was written,
        // so the last result line is the log_mode field as it stands after the attempt.
        resultFileWriter.append(dbLogMode.log_mode);

    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }

}
