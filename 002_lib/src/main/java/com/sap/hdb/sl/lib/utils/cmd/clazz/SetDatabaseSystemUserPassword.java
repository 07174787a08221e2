/*
 * Changes the SYSTEM user's password to a new value taken from the parameters. The system user's
 * connection does the work while the password policy is switched off. The current policy is
 * captured first and restored in a finally block, so it is put back whether the change succeeds or
 * fails. setArguments must run before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.PasswordPolicy;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.util.Map;

public class SetDatabaseSystemUserPassword implements CmdClazz {
    private ResultFileWriter resultFileWriter;
    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    /**
     * The new password, kept apart from the credentials that systemUser connects with.
     */
    private DatabaseSystemUserPassword newSystemUserPassword = null;

    protected SetDatabaseSystemUserPassword() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);

        newSystemUserPassword = PasswordFactory.getDatabaseSystemUserNewPassword(parameters);

        jdbcDriver = new JdbcDriver(parameters);
    }

    @Override
    public void execute() {
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }

        connection.setConnectUser(systemUser);

        LogFactory.writeLogEntry(getClass(), "Alter password for user SYSTEM");

        // The backup is taken before the try block; if this read fails, nothing has been disabled
        // yet and the finally block is never reached.
        Map<String, String> policyBackup = PasswordPolicy.getCurrentPolicy(connection, systemUser);

        try {
            LogFactory.writeLogEntry(getClass(), "Disabling password policy temporary.");
            PasswordPolicy.disableCurrentPolicy(connection, systemUser);

            systemUser.alterPassword(connection, newSystemUserPassword);

        } catch (Exception e) {
            // Any failure is wrapped in an HdbException, which propagates after the finally block
            // has restored the policy.
            throw new HdbException(e);
        } finally {
            LogFactory.writeLogEntry(getClass(), "Restoring password policy.");
            // Restores the exact map captured before disabling, on the same connection and with
            // the same user.
            PasswordPolicy.setPolicy(connection, systemUser, policyBackup);
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        // Stored only; execute writes no result.
        this.resultFileWriter = writer;
    }

}
