/*
 * Makes sure the configured SQL user holds the TABLE_REDISTRIBUTION role. execute creates the role
 * with the system user and asks PrivilegesUtils whether the role is already granted to the user by
 * name. It grants the role only when it is not, so a repeated run adds no second grant. The
 * connection is injected through setJdbcConnection or opened lazily from the values that
 * setArguments resolved.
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
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

public class CreateTableRedistributionRole implements CmdClazz {

    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;
    private DatabaseSqlUser sqlUser;

    protected CreateTableRedistributionRole() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
        this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
    }

    @Override
    public void execute() {

        // The connection is kept in the field, so an injected connection, or one opened on a first
        // call, is reused by later calls.
        if (null == this.connection) {
            this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
        }

        final DatabaseUserRole tableRedistributionRole = DatabaseUserRoleFactory
                .getNewRole(DatabaseUserRoleName.Role.TABLE_REDISTRIBUTION);

        tableRedistributionRole.createNewRole(this.connection, this.systemUser);

        // Role and user are passed to the check as their plain name strings.
        final boolean granted = PrivilegesUtils.checkRole(this.connection, tableRedistributionRole.getName().get(),
                this.sqlUser.getName().get());

        if (!granted) {
            tableRedistributionRole.grantTo(this.connection, this.systemUser, this.sqlUser);
        }

    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        // nothing to do
    }

    public void setJdbcConnection(final JdbcConnection conn) {
        this.connection = conn;
    }
}
