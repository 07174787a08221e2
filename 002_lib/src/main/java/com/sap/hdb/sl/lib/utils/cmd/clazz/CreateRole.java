/*
 * Creates a database role through a short-lived helper SQL user. setArguments resolves the
 * database, system user, JDBC driver and role from the parameter map. execute opens a connection
 * unless one was injected with setJdbcConnection, then creates the first free temporary user and
 * grants it ROLE ADMIN. That user creates the role, and a finally block drops it again. The system
 * user drives every existence check, user creation, grant and drop.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;

public class CreateRole implements CmdClazz {

    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;
    private DatabaseUserRole role = null;

    protected CreateRole() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
        this.role = DatabaseUserRoleFactory.getNewRole(parameters);
    }

    @Override
    public void execute() {

        // A connection injected through setJdbcConnection is reused as is. Otherwise one is opened
        // here from the driver and database set in setArguments, so setArguments must run first.
        if (null == this.connection) {
            this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
        }

        // The role is created by a temporary sql user which is granted ROLE ADMIN
        // and dropped again afterwards.

        DatabaseSqlUser tmpSqlUser = null;
        // This is set only after creation succeeds, so the finally block drops the user only when
        // it really exists. A failure during creation leaves nothing to drop.
        boolean tmpUserCreated = false;

        try {
            // require a 'fresh' sql user
            for (int i = 1; i < 20; i++) {
                // Tries the names TMPUSER1 to TMPUSER19 in order and takes the first that does not
                // exist yet. For example, with TMPUSER1 and TMPUSER2 taken, TMPUSER3 is used.
                DatabaseSqlUserName userName = new DatabaseSqlUserName("TMPUSER" + i);
                DatabaseSqlUser candidate = DatabaseSqlUserFactory.getUser(userName);
                if (false == candidate.exists(this.connection, this.systemUser)) {
                    tmpSqlUser = candidate;
                    break;
                }
            }
            if (null == tmpSqlUser) {
                throw new IllegalStateException("No free temporary sql user name available");
            }
            // At or above this fixed product version the generated password is set on the user
            // before creation. Below it the user is created and its password altered in one call.
            if (this.connection.isProductVersionEqualOrGreaterThan("1.00.110.00.1447753075")) {
                tmpSqlUser.setPassword(PasswordFactory.generatePassword(this.connection, this.systemUser));
                tmpSqlUser.createNewUser(this.connection, this.systemUser);
            } else {
                tmpSqlUser.createNewUserAlterPassword(this.connection, this.systemUser, PasswordFactory
                        .generatePassword(this.connection, this.systemUser));
            }
            tmpUserCreated = true;
            // Makes the system user the connect user, so the following GRANT is issued as the
            // system user.
            this.connection.setConnectUser(this.systemUser);

            final String tmpUserGrants = "GRANT ROLE ADMIN TO " + tmpSqlUser.toString();
            this.connection.executeSQLCommand(tmpUserGrants);

            // creating the given role with the temporary user
            this.role.createNewRole(this.connection, tmpSqlUser, this.systemUser);

        } finally {
            if (tmpUserCreated) {
                tmpSqlUser.dropUser(this.connection, this.systemUser);
            }
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        // nothing to do here
    }

    public void setJdbcConnection(final JdbcConnection conn) {
        this.connection = conn;
    }

}
