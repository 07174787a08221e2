/*
 * Creates the UserSequence for the configured SQL user when it does not exist yet, and only logs
 * otherwise, so a repeated run makes no change. The connection comes from setJdbcConnection if one
 * was injected. Otherwise it is opened lazily from the database and driver that setArguments
 * resolves.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.UserSequence;

public class CreateSequence implements CmdClazz {

    private Database database = null;
    private DatabaseSqlUser sqlUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    protected CreateSequence() {
    }

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);

    }

    @Override
    public void execute() {
        // The connection is opened once and kept in the field, so later execute calls on the same
        // object reuse it.
        if (null == this.connection) {
            this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
        }

        final UserSequence sequence = new UserSequence();
        // Existence is checked for this SQL user. The log line names the sequence through its
        // toString.
        if (false == sequence.exists(this.connection, this.sqlUser)) {
            sequence.createNewSequence(this.connection, this.sqlUser);
        } else {
            LogFactory.writeLogEntry(getClass(), sequence + " Sequence already exists.");
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        // nothing to do
    }

    public void setJdbcConnection(final JdbcConnection conn) {
        this.connection = conn;
    }

}
