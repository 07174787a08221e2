/*
 * Deletes the rows with SYSID LCA, LDA or LEA from table DB6NAVSYST when that table exists, using
 * a JDBC connection authenticated as the SQL user. It writes no result, since setResultFileWriter
 * ignores its writer. A connection passed to setJdbcConnection before execute replaces the one
 * execute would otherwise create.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTable;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

/**
 * This class removes the 3 livecache connections LCA, LDA and LEA from table DB6NAVSYST, if the table exists.
 */
public class CleanupLiveCacheConnections implements CmdClazz {

  private Database database = null;
  private DatabaseSqlUser sqlUser = null;
  private JdbcDriver jdbcDriver = null;
  private JdbcConnection connection = null;

  protected CleanupLiveCacheConnections() {
  }

  @Override
  public void setArguments(CmdClazzParameterMap parameters) {
      this.database = InstanceFactory.getDatabaseInstance(parameters);
      this.sqlUser =  DatabaseSqlUserFactory.getUser(parameters);
      this.jdbcDriver = new JdbcDriver(parameters);
  }

  @Override
  public void execute() {
    if (null == this.connection) {
      this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
    }
    // The SQL user is set on every run, including on an injected connection.
    this.connection.setConnectUser(sqlUser);
    DatabaseTable table = new DatabaseTable("DB6NAVSYST");
    // The existence check keeps the DELETE from running on systems where DB6NAVSYST is absent.
    if (table.exists(this.connection)) {
      this.connection.executeSQLCommand("DELETE FROM DB6NAVSYST WHERE SYSID IN ('LCA', 'LDA', 'LEA')");
    }
  }
  
  @Override
  public void setResultFileWriter(ResultFileWriter writer) {
  }

  public void setJdbcConnection(JdbcConnection connection) {
    this.connection = connection;
  }

}
