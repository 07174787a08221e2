/*
 * Reports whether the database is a multi-database system by asking the connection as the system
 * user, and writes "true" or "false" as one result line. A connection set through
 * setJdbcConnection before execute is used; otherwise execute creates one from the driver and
 * database.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class IsMultiDB implements CmdClazz {

    private ResultFileWriter resultWriter = null;
    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    protected IsMultiDB() {
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
    }

    public void execute() {
        if (null == this.connection) {
            this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }
        // The system user is set as the connect user on every execute, including on a connection
        // set from outside.
        this.connection.setConnectUser(this.systemUser);
        boolean isMultiDB = connection.isMultiDB();
        this.resultWriter.append(String.valueOf(isMultiDB));
    }

    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }
    
    public void setJdbcConnection(JdbcConnection connection) {
        this.connection = connection;
    }    
}
