/*
 * Turns the database merge dog on through DatabaseMergeDog, using the database and system user
 * read from the parameter map in setArguments. A connection injected with setJdbcConnection before
 * execute is used as it is. Otherwise execute opens one from the driver and database and keeps it
 * for later calls. Nothing is written to a result file, because setResultFileWriter ignores its
 * writer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseMergeDog;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class SetMergeDogOn implements CmdClazz {
  private JdbcDriver jdbcDriver = null;
  private DatabaseMergeDog mergeDog = null;

  private DatabaseSystemUser systemUser = null;
  private Database database = null;
  private JdbcConnection connection = null;

  protected SetMergeDogOn() {
    super();
  }

  public void setArguments(CmdClazzParameterMap parameters) {
    this.database = InstanceFactory.getDatabaseInstance(parameters);
    this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
    this.mergeDog = new DatabaseMergeDog();
    this.jdbcDriver = new JdbcDriver(parameters);
  }

  public void execute() {
    if (null == connection) {
      // No connect user is set on the connection here; the system user is handed to setMergeDogOn
      // instead.
      connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
    }
    mergeDog.setMergeDogOn(connection, systemUser);
  }

  public void setResultFileWriter(ResultFileWriter resultFileWriter) {
  }

  /**
   * Set JDBC connection.
   *
   * @param connection
   */
  public void setJdbcConnection(JdbcConnection connection) {
    // Only takes effect if called before execute, since execute opens its own connection only
    // while this field is null.
    this.connection = connection;
  }

}
