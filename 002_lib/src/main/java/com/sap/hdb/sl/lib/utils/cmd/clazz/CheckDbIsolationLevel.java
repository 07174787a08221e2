/*
 * Reads the database_isolation parameter from the multidb section of global.ini over JDBC and
 * writes its value as the only result line. setArguments prepares the database, driver and connect
 * user. execute uses a connection injected through setJdbcConnection, or creates one if there is
 * none, then sets the connect user on it and reads the configuration.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

public class CheckDbIsolationLevel implements CmdClazz {
    public static enum Result {
        LOW, HIGH
    };

    private ResultFileWriter resultWriter = null;

    private Database database = null;
    private JdbcDriver jdbcDriver = null;
    /**
     * Stays null until execute creates it, unless setJdbcConnection supplied one earlier.
     */
    private JdbcConnection connection = null;
    private DatabaseUser connectUser = null;

    protected CheckDbIsolationLevel() {};

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
            database = InstanceFactory.getDatabaseInstance(parameters);
            jdbcDriver = new JdbcDriver(parameters);
            connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);
    }

    @Override
    public void execute() {
      // The connection is created once, and later execute calls reuse it.
      if (null == connection) {
        connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
      }
      // The connect user is set on every run, so an injected connection is also used as the user
      // from setArguments.
      connection.setConnectUser(connectUser);
      String dbIsolationLevel = checkConfiguration(connection, connectUser);
      resultWriter.append(dbIsolationLevel);
    }

    /**
     * Uses its parameters rather than the fields, and returns the configured value unchanged, so
     * the result file receives exactly what getParameterValue returns.
     */
    private String checkConfiguration(JdbcConnection connection, DatabaseUser user) {
      LogFactory.writeLogEntry(this.getClass(), "Checking database_isolation configuration...");
      DatabaseConfiguration config = new DatabaseConfiguration(connection, user, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
      DatabaseConfigurationSection section = config.getSection("multidb");
      // The value is logged and returned as it is, with no mapping onto Result.
      String dbIsolationLevel = section.getParameterValue("database_isolation");
      LogFactory.writeLogEntry(this.getClass(), "Found database_isolation: " + dbIsolationLevel);
      return dbIsolationLevel;
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        resultWriter = writer;
    }
    
    /**
     * Must be called before execute to take effect, because execute only creates a connection
     * while this field is null.
     */
    public void setJdbcConnection(JdbcConnection connection) {
      this.connection = connection;
    }

}
