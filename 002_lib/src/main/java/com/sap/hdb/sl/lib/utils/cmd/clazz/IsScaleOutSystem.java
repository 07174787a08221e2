/*
 * Reports whether the database runs as a scale-out system and writes "true" or "false" as one
 * result line. The check is done by the database object, using the system user over a connection
 * that is either set through setJdbcConnection before execute or created from the driver and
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

public class IsScaleOutSystem implements CmdClazz {

    private ResultFileWriter resultWriter = null;
    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    protected IsScaleOutSystem() {
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        // The database may resolve to a database, a tenant or the system database depending on the
        // parameters, and the system user is derived from it, so the database must be built first.
        this.database = InstanceFactory.getIfExistsDatabaseOrTenantOrSystemDB(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters, this.database);
        this.jdbcDriver = new JdbcDriver(parameters);
    }

    public void execute() {
        if (null == this.connection) {
            this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }
        // The system user is handed to the database check along with the connection rather than
        // being set on the connection here.
        boolean isScaleOut = this.database.isScaleOut(connection, systemUser);
        this.resultWriter.append(String.valueOf(isScaleOut));
    }

    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }
    
    public void setJdbcConnection(JdbcConnection connection) {
        this.connection = connection;
    }    
}
