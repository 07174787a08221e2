/*
 * Checks, as the SQL user, that no table of class CLUSTER remains in DD02L. It writes "true" when
 * the count is zero; otherwise it writes "false" and then a line with the query, the user and the
 * count found.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

import java.util.List;

public class IsDeclusteringComplete implements CmdClazz {

    private Database database           = null;
    private JdbcConnection connection   = null;
    private JdbcDriver jdbcDriver       = null;
    private DatabaseSqlUser sqlUser     = null;
    private ResultFileWriter resultWriter = null;

    protected IsDeclusteringComplete() {
       
    }
    
    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
        this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
    }

    @Override
    public void execute() {
        // This class has no connection setter, so the connection is created on the first execute
        // and reused after that.
        if (null == this.connection){
            this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        } 
        this.connection.setConnectUser(this.sqlUser);
        String query = "SELECT COUNT(TABNAME) FROM DD02L WHERE TABCLASS = 'CLUSTER'";
        List<String> result = this.connection.executeSQLCommand(query);
        
        // The count is compared as text; a COUNT query without grouping returns one row, so get(0)
        // is read without a size check.
        if (result.get(0).equals("0")){
            this.resultWriter.append(Boolean.TRUE.toString());
        } else {
            this.resultWriter.append(Boolean.FALSE.toString());
            this.resultWriter.append(String.valueOf("SQL Query '"+query+"' for user " + this.sqlUser + " returned: " + result.get(0) + " Check OSS-note 1914220 for further details!"));
        }
      
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }

}
