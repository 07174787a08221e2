/*
 * Makes sure the diserver service runs in a tenant database, adding it from the system database
 * when the tenant reports it missing. One JDBC connection is shared and pointed at the tenant or
 * at SYSTEMDB by connectToTenant and connectToSystemDB, so every statement depends on which of
 * them was called last. Success is written as "true" to the result file and recorded under
 * DISERVER_IS_ACTIVE in the result keeper, each only when present.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

import java.util.List;

public class HDITurnOnMultiDB extends BatchExecutionBase {

  private ResultFileWriter resultFileWriter;
  private Database database = null;
  private DatabaseSystemUser systemUser = null;
  private DatabaseSystemUser systemDatabaseUser = null;
  private JdbcDriver jdbcDriver = null;
  private JdbcConnection connection = null;
  /**
   * Used both to connect to the tenant and as the database name in ALTER DATABASE.
   */
  private Sid tenantName = null;

  protected HDITurnOnMultiDB() {

  }

  @Override
  public void setArguments(final CmdClazzParameterMap parameters) {
    this.database = InstanceFactory.getDatabaseInstance(parameters);
    this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
    this.jdbcDriver = new JdbcDriver(parameters);

    this.systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);

    this.tenantName = new Sid(parameters);
  }

  @Override
  public void execute() {
    // Created once and reused if execute runs again.
    if (null == this.connection) {
      this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
    }

    this.turnOnHdi();

  }

  private void turnOnHdi() {
    this.connectToTenant();

    List<String> result =
        this.connection.executeSQLCommand(HDICreateContainerGroupAddPrivilegesSQLs.DISERVER_CHECK_SQL);

    // Only "0" triggers the enabling steps; any other first value, such as "1", goes straight to
    // reporting success.
    if (result.get(0).equalsIgnoreCase("0")) {

      String location = new String("");
      // Checked while still on the tenant. On scale-out the service is placed on the master host,
      // e.g. master "hostA" gives " AT LOCATION 'hostA'"; otherwise the suffix stays empty.
      if (this.database.isScaleOut(this.connection, this.systemUser)) {
        String master = this.database.getMasterHost(this.connection, this.systemUser);
        location = " AT LOCATION '" + master + "'";
      }

      LogFactory.writeLogEntry(this.getClass(), "Turning on HDI...");

      // Add Diserver service.
      this.connectToSystemDB();

      this.connection
          .executeSQLCommand("ALTER DATABASE " + tenantName.get() + " ADD 'diserver'" + location);

      // Switches back before the recheck, since the check must read the tenant, not SYSTEMDB.
      this.connectToTenant();

      // Check HDI
      result =
          this.connection.executeSQLCommand(HDICreateContainerGroupAddPrivilegesSQLs.DISERVER_CHECK_SQL);

      if (!result.get(0).equalsIgnoreCase("1")) {

        if (null != this.resultFileWriter) {
          // Failure is recorded as "false" before the exception, so the result file shows it.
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

  private void connectToSystemDB() {
    this.connection.setSid(new Sid("SYSTEMDB"));
    this.connection.setConnectUser(this.systemDatabaseUser);
  }

  private void connectToTenant() {
    this.connection.setSid(new Sid(this.tenantName.get()));
    this.connection.setConnectUser(this.systemUser);
  }

  @Override
  public void setResultFileWriter(final ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

}
