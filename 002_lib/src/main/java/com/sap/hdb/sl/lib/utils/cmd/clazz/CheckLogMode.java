/*
 * Finds the database log mode over a JDBC connection authenticated as the database system user and
 * writes it as the only result line. setArguments builds the database, system user, driver and a
 * fresh DatabaseLogMode. execute opens the connection on first use, lets DatabaseLogMode.check
 * fill its log_mode field and then appends that field.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseLogMode;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class CheckLogMode implements CmdClazz {

  private Database database;
  private DatabaseSystemUser systemUser;
  private JdbcDriver jdbcDriver;
  private JdbcConnection connection;
  private ResultFileWriter resultFileWriter;

  private DatabaseLogMode dbLogMode;

  protected CheckLogMode() {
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

    // The connection and its connect user are set up together once, and later execute calls reuse
    // both.
    if (null == connection) {
      connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
      connection.setConnectUser(systemUser);
    }
    // check must run before log_mode is read, because the appended value comes from that call.
    dbLogMode.check(connection, systemUser);
    resultFileWriter.append(dbLogMode.log_mode);
  }

  @Override
  public void setResultFileWriter(ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

}
