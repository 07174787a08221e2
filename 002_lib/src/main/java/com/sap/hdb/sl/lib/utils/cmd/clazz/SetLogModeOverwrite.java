/*
 * Switches the database log mode to overwrite, using the same setArguments, setResultFileWriter
 * and execute order as the normal-mode command; both setters must run before execute. execute
 * reads the state through DatabaseLogMode.check and changes the mode only when a full backup
 * exists and the mode is normal. It then writes a status token and appends dbLogMode.log_mode.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseLogMode;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

/**
 * This class disables LOG Archivation.
 *
 */
public class SetLogModeOverwrite implements CmdClazz {

    private Database database;
    private DatabaseSystemUser systemUser;
    private JdbcDriver jdbcDriver;
    private JdbcConnection connection;
    private ResultFileWriter resultFileWriter;
    private DatabaseLogMode dbLogMode;

    private static String ARCHIVING_DISABLED_SUCCESSFULLY = "ARCHIVING_DISABLED_SUCCESSFULLY";
    private static String ARCHIVING_WAS_DISABLED = "ARCHIVING_WAS_DISABLED";
    private static String ARCHIVING_CANNOT_DISABLE = "ARCHIVING_CANNOT_DISABLE";

    protected SetLogModeOverwrite() {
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
        // Opened on the first execute and kept for later calls; the connect user is set only at
        // creation.
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
            connection.setConnectUser(systemUser);
        }
        dbLogMode.check(connection, systemUser);

        // With no full backup the mode is left as it is and ARCHIVING_WAS_DISABLED is reported,
        // because the message states that normal mode then already behaves like overwrite.
        if (dbLogMode.fullBackupExists()) {
            if (dbLogMode.isLogModeOverwrite()) {
                resultFileWriter.append(ARCHIVING_WAS_DISABLED);
                LogFactory.writeLogEntry(getClass(), "log_mode is already set to overwrite.");
            } else if (dbLogMode.isLogModeNormal()) {

                // An HdbException from setLogMode is not caught and propagates out of execute
                // before any result line is written.
                boolean success = dbLogMode.setLogMode(connection, systemUser, DatabaseLogMode.OVERWRITE);

                if (success) {
                    resultFileWriter.append(ARCHIVING_DISABLED_SUCCESSFULLY);
                    LogFactory.writeLogEntry(getClass(), "log_mode was successfully set to overwrite.");
                } else {
                    resultFileWriter.append(ARCHIVING_CANNOT_DISABLE);
                    LogFactory.writeLogEntry(getClass(), "log_mode could not be set to overwrite.");
                }
            }
        } else {
            resultFileWriter.append(ARCHIVING_WAS_DISABLED);
            LogFactory.writeLogEntry(getClass(),
                    "No full backup exists, log_mode normal behaves like overwrite, no user interaction necessary.");
        }

        // Appended on every non-throwing path, after the status token if there is one.
        resultFileWriter.append(dbLogMode.log_mode);
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }

}
