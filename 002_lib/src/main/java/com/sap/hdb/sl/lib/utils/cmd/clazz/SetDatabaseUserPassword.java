/*
 * Changes the password of a SQL user, with every statement issued by the system user over one
 * connection. Before the change it backs up the global password policy and, if the target user has
 * one, that user's user-group policy. It then disables the matching policy, alters the password,
 * and restores both backups in a finally block, so a failed change still puts the policies back.
 * setArguments must run before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.PasswordPolicy;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.util.Map;

public class SetDatabaseUserPassword implements CmdClazz {
    private ResultFileWriter resultFileWriter;
    private Database database = null;
    /**
     * The user whose password changes; systemUser is the one that runs the statements.
     */
    private DatabaseSqlUser databaseUser = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    private DatabaseSqlUserPassword newSqlUserPassword = null;

    protected SetDatabaseUserPassword() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);
        databaseUser = DatabaseSqlUserFactory.getUser(parameters);

        newSqlUserPassword = PasswordFactory.getDatabaseSqlUserPassword(parameters);

        jdbcDriver = new JdbcDriver(parameters);
    }

    @Override
    public void execute() {
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }

        // The connection authenticates as the system user, not as the target user.
        connection.setConnectUser(systemUser);

        LogFactory.writeLogEntry(getClass(), "Alter password for user: " + databaseUser.getName().get());

        Map<String, String> policyBackup = PasswordPolicy.getCurrentPolicy(connection, systemUser);
        // A null result means the target has no user-group policy. It decides both which disable
        // overload runs and whether a group restore happens afterwards.
        Map<String, String> usergroupPolicyBackup = databaseUser.getCurrentUserGroupPolicy(connection, systemUser);

        try {
            LogFactory.writeLogEntry(getClass(), "Disabling password policy temporary.");
            // With a group policy, the user-aware overload disables it for this user; otherwise
            // only the global policy is disabled.
            if (null == usergroupPolicyBackup) {
                PasswordPolicy.disableCurrentPolicy(connection, systemUser);
            } else {
                PasswordPolicy.disableCurrentPolicy(connection, systemUser, databaseUser);
            }

            // The system user alters the target user's password to the value read from the
            // parameters.
            databaseUser.alterPassword(connection, systemUser, newSqlUserPassword);

        } catch (Exception e) {
            // Any failure surfaces as an HdbException after both policies have been restored.
            throw new HdbException(e);
        } finally {
            LogFactory.writeLogEntry(getClass(), "Restoring password policy configuration.");
            // The global policy is restored first; the user-group policy follows only when a
            // backup of it exists.
            PasswordPolicy.setPolicy(connection, systemUser, policyBackup);

            if (null != usergroupPolicyBackup) {
                LogFactory.writeLogEntry(getClass(), "Restoring password policy user group.");
                databaseUser.setCurrentUserGroupPolicy(connection, systemUser, usergroupPolicyBackup);
            }
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        // Stored only; execute writes no result.
        this.resultFileWriter = writer;
    }

}
