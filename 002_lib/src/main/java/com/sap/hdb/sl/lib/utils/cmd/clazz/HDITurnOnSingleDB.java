/*
 * Makes sure the diserver service runs in a single-container database. It runs a check and, when
 * the check returns "0", sets instances to "1" in the diserver section of daemon.ini. The same
 * check then runs once more and must return "1"; otherwise "false" is written and an HdbException
 * is thrown. Success writes "true" and records DISERVER_IS_ACTIVE, each only when its target is
 * present.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.List;

public class HDITurnOnSingleDB extends BatchExecutionBase {

  private ResultFileWriter resultFileWriter;
  private Database database = null;
  private DatabaseSystemUser systemUser = null;
  private JdbcDriver jdbcDriver = null;
  private JdbcConnection connection = null;

  protected HDITurnOnSingleDB() {

  }

  @Override
  public void setArguments(final CmdClazzParameterMap parameters) {
    this.database = InstanceFactory.getDatabaseInstance(parameters);
    this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
    this.jdbcDriver = new JdbcDriver(parameters);
  }

  @Override
  public void execute() {
    if (null == this.connection) {
      // Created once and reused if execute runs again; the system user is set on each run.
      this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
    }

    this.connection.setConnectUser(this.systemUser);

    this.turnOnHdi();

  }

  private void turnOnHdi() {
    List<String> result =
        this.connection.executeSQLCommand(HDICreateContainerGroupAddPrivilegesSQLs.DISERVER_CHECK_SQL);

    // Any first value other than "0" counts as already running and skips the configuration change.
    if (result.get(0).equalsIgnoreCase("0")) {
      LogFactory.writeLogEntry(this.getClass(), "Turning on HDI...");

      // Add Diserver service.
      DatabaseConfiguration config = new DatabaseConfiguration(this.connection, this.systemUser,
          DatabaseConfiguration.ConfigFileName.DAEMON_INI);
      DatabaseConfigurationSection section = config.getSection("diserver");
      // Applied through DatabaseConfiguration on the same connection and system user that run the
      // check.
      section.setParameter("instances", "1");

      // Check HDI
      result =
          this.connection.executeSQLCommand(HDICreateContainerGroupAddPrivilegesSQLs.DISERVER_CHECK_SQL);

      // The recheck follows the change directly; this code does not wait or retry.
      if (!result.get(0).equalsIgnoreCase("1")) {

        if (null != this.resultFileWriter) {
          this.resultFileWriter.append("false");
        }

        throw new HdbException(this.connection.toString() + ", Could not turn on HDI!");
      }
    }

    LogFactory.writeLogEntry(this.getClass(), "Found active diserver - HDI is turned on.");

    if (null != this.resultFileWriter) {
      this.resultFileWriter.append("true");
    }

    if (null != this.resultKeeper) {
      this.resultKeeper.addResult(HDIConstants.DISERVER_IS_ACTIVE, "true");
    }
  }

  @Override
  public void setResultFileWriter(final ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

}
