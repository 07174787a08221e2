/*
 * Compares the time zone of the host running this code with the time zones configured on all
 * database hosts, and writes "true" or "false" followed by a message. execute creates the
 * connection on first use and fetches a DatabaseTimeZone per host. It then requires all hosts to
 * agree and at least one to be reported, and finally compares GMT offsets. The local offset is
 * taken at the current instant, so daylight saving time is included in it.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTimeZone;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This command-line class checks the time zone configuration of application server and database host during migration and installation preparation.
 *
 */
public class CheckTimeZones implements CmdClazz {

  private Database database = null;
  private DatabaseSystemUser systemUser = null;
  private JdbcDriver jdbcDriver = null;
  private JdbcConnection connection = null;
  private ResultFileWriter resultFileWriter;

  protected CheckTimeZones() {}

  @Override
  public void setArguments(CmdClazzParameterMap parameters) {
    this.database = InstanceFactory.getDatabaseInstance(parameters);
    this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
    this.jdbcDriver = new JdbcDriver(parameters);
  }

  @Override
  public void execute() {
    // No connect user is set on the connection here; the system user is passed separately to
    // getTimeZonesForAllHosts.
    if (null == this.connection) {
      this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
    }
    // Get the time zone of the application server and all database config servers
    TimeZone defaultTimeZone = TimeZone.getDefault();
    Map<String, DatabaseTimeZone> timeZonesForAllHosts = this.database.getTimeZonesForAllHosts(this.connection, this.systemUser);

    // Verify that all time zones are equal
    DatabaseTimeZone databaseTimeZone = null;
    // The first entry becomes the reference, and any later entry that is not equal to it ends the
    // check with false. Example: host zones A, A, B fail when the third entry is reached.
    for (Map.Entry<String, DatabaseTimeZone> entry : timeZonesForAllHosts.entrySet()) {
      DatabaseTimeZone tz = entry.getValue();
      if (databaseTimeZone == null) {
        databaseTimeZone = tz;
      } else if (!databaseTimeZone.equals(tz)) {
        this.resultFileWriter.append(String.valueOf(false));
        this.resultFileWriter.append("More than one time zone is configured for the SAP HANA database hosts. Please check your database configuration.");
        return;
      }
    }
    // An empty map leaves databaseTimeZone null, which is reported as false.
    if (databaseTimeZone == null) {
      this.resultFileWriter.append(String.valueOf(false));
      this.resultFileWriter.append("No time zone information could be retrieved from the SAP HANA database host. Please check that the time zones of the application server host and the database host match.");
      return;
    }
    // Get the time offset for both, the application server host and the database host, and compare
    LogFactory.writeLogEntry(this.getClass(), "Installation host time zone: " + defaultTimeZone);
    LogFactory.writeLogEntry(this.getClass(), "Database host time zone: " + databaseTimeZone);
    // getOffset returns milliseconds, so dividing by 1000 gives seconds; for example, 7,200,000 ms
    // becomes 7200. It is compared directly with databaseTimeZone.getOffset(), so both values must
    // be in the same unit.
    int defaultTimeZoneOffset = defaultTimeZone.getOffset(System.currentTimeMillis()) / 1000;
    int databaseTimeZoneOffset = databaseTimeZone.getOffset();
    LogFactory.writeLogEntry(this.getClass(), "Installation host time zone offset: " + defaultTimeZoneOffset);
    LogFactory.writeLogEntry(this.getClass(), "Database host time zone offset: " + databaseTimeZoneOffset);
    // Only offsets are compared, not zone names, so differently named zones with the same current
    // offset pass.
    if (defaultTimeZoneOffset != databaseTimeZoneOffset) {
      this.resultFileWriter.append(String.valueOf(false));
      // The local zone is shown by its short English name, in its daylight form when daylight time
      // is in effect now.
      this.resultFileWriter.append("The time zone of the application server "
          + "(" + defaultTimeZone.getDisplayName(defaultTimeZone.inDaylightTime(new Date()), TimeZone.SHORT, Locale.ENGLISH)  + ", "
          + "offset from GMT: " + defaultTimeZoneOffset + ") "
          + "doesn't match the time zone of the database server "
          + "(" + databaseTimeZone.getName() + ", offset from GMT: "
          + databaseTimeZoneOffset + "). "
          + "Please ensure that the application server host and the database server host have the same time zone, otherwise the application server will not be able to start up.");
      return;
    }
    this.resultFileWriter.append(String.valueOf(true));
    this.resultFileWriter.append("The time zones of the application server and the database server match.");
  }

  @Override
  public void setResultFileWriter(ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

}
