/*
 * Locks or unlocks the HDI containers of a container group by revoking, or granting back, EXECUTE
 * on the MAKE and WRITE container APIs for the connecting database user. setArguments builds the
 * database, driver, user and JDBC connection and keeps the parameters. execute then reads the
 * options, attaches the user, looks up the group and its containers through HDIHelper, and handles
 * each container in turn. Every container gets its own create, fill, call and drop cycle on
 * #PRIVILEGES. Failed containers are collected and reported together in one HdbException after all
 * have been tried.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIHelper;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HDILock extends BatchExecutionBase {

  private ResultFileWriter resultFileWriter;
  private Database database = null;
  private DatabaseSqlUser databaseUser = null;
  private JdbcDriver jdbcDriver = null;
  private JdbcConnection connection = null;

  /**
   * True by default; findOptions only ever sets it to false, so once an UNLOCK option is seen this
   * instance keeps unlocking on later execute calls.
   */
  boolean lock = true;

  protected HDILock() {

  }

  @Override
  public void setArguments(final CmdClazzParameterMap parameters) {
    this.database = InstanceFactory.getDatabaseInstance(parameters);

    JdbcDriver driver = new JdbcDriver(parameters);
    this.jdbcDriver = driver;

    this.databaseUser = DatabaseSqlUserFactory.getUser(parameters);

    // The connection is built here but gets its user only in execute, so execute must follow
    // setArguments.
    this.connection = JdbcConnectionFactory.getInstance(driver, this.database);
    this.parameters = parameters;
  }

  @Override
  public void execute() {
    // Must run before the lock branch below, since it is what turns lock off.
    this.findOptions();
    this.connection.setConnectUser(this.databaseUser);
    final String containerGroupName =
        HDIHelper.getContainerGroupName(this.connection, this.parameters);

    // With no container group nothing is locked or unlocked, and "true" is still written.
    if (null != containerGroupName) {
      List<String> containers = HDIHelper.getHdiContainers(connection, parameters);
      List<String> failedContainers;

      if (this.lock) {
        LogFactory.writeLogEntry(this.getClass(), "Start LOCK HDI Containers on SOURCE");
        failedContainers = this.lockContainers(this.connection, containers, containerGroupName);
      } else {

        LogFactory.writeLogEntry(this.getClass(), "Start UNLOCK HDI Containers on SOURCE");
        failedContainers = this.unlockContainers(this.connection, containers, containerGroupName);
      }

      // E.g. containers [A, B, C] with B failing gives "Could not lock HDI containers: [B]", after
      // A and C were still processed.
      if (failedContainers.size() > 0) {
        throw new HdbException("Could not " + (this.lock ? "lock" : "unlock") + " HDI containers: " + failedContainers);
      }
    }

    // The writer is optional here; without one, the run leaves no result entry.
    if (null != this.resultFileWriter) {
      this.resultFileWriter.append("true");
    }

  }


  /**
   * Each failure is collected and logged, not thrown, so one failing container does not stop the
   * rest. execute then fails with the returned list.
   */
  private List<String> unlockContainers(final JdbcConnection connection,
      final List<String> containers, String containerGroupName) {

    final List<String> failedContainers = new ArrayList<String>();

    for (String container : containers) {
      try {
        this.unlockContainer(connection, container, containerGroupName);
      } catch (final Exception e) {
        failedContainers.add(container);
      }
    }

    if (failedContainers.size() > 0) {
      LogFactory.writeLogEntry(HDILock.class, "Could not unlock HDI containers: " + failedContainers);
    }

    return failedContainers;
  }

  /**
   * Catches any Exception, not only HdbException, so an unexpected error on one container also
   * counts as a failure instead of ending the loop.
   */
  private List<String> lockContainers(final JdbcConnection connection,
      final List<String> containers, String containerGroupName) {

    final List<String> failedContainers = new ArrayList<String>();

    for (String container : containers) {
      try {
        this.lockContainer(connection, container, containerGroupName);
      } catch (final Exception e) {
        failedContainers.add(container);
      }
    }

    if (failedContainers.size() > 0) {
      LogFactory.writeLogEntry(HDILock.class, "Could not lock HDI containers: " + failedContainers);
    }

    return failedContainers;
  }

  /**
   * Shared by lockContainer and unlockContainer; each call creates the table and drops it in its
   * finally block, so the table exists for only one container at a time.
   */
  String createPrivs =
      "CREATE LOCAL TEMPORARY COLUMN TABLE #PRIVILEGES LIKE _SYS_DI.TT_API_PRIVILEGES";
  String dropPrivs = "DROP TABLE #PRIVILEGES";


  /**
   * Fills #PRIVILEGES with two rows for the connecting user, (user, EXECUTE, MAKE) and (user,
   * EXECUTE, WRITE), and revokes them on the container through the group's
   * REVOKE_CONTAINER_API_PRIVILEGES procedure.
   */
  private void lockContainer(final JdbcConnection connection, final String containerName,
      String containerGroupName) {


    // Insert into temporary table
    final String insertInPrivMake =
        "INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) VALUES ('"
            + this.databaseUser.getName().get() + "', 'EXECUTE', 'MAKE')";
    final String insertInPrivWrite =
        "INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) VALUES ('"
            + this.databaseUser.getName().get() + "', 'EXECUTE', 'WRITE')";


    String revokeSqlSql =
        "CALL _SYS_DI#<CONTAINER_GROUP_NAME>.REVOKE_CONTAINER_API_PRIVILEGES('<CONTAINER>', #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
    // E.g. container "C1" and group "G1" give "CALL
    // _SYS_DI#G1.REVOKE_CONTAINER_API_PRIVILEGES('C1', ...)". The two placeholders don't overlap,
    // so the order of the replacements does not matter.
    revokeSqlSql = revokeSqlSql.replace("<CONTAINER>", containerName);
    revokeSqlSql = revokeSqlSql.replace("<CONTAINER_GROUP_NAME>", containerGroupName);

    CallableStatement cs = null;
    try {
      connection.executeSQLCommand(this.createPrivs);
      connection.executeSQLCommand(insertInPrivMake);
      connection.executeSQLCommand(insertInPrivWrite);

      LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + revokeSqlSql);
      cs = connection.getConnection().prepareCall("{" + revokeSqlSql + "}");
      // Only the first out parameter is registered; it is read back as an int and treated as the
      // procedure's return code.
      cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
      cs.execute();
      int rc = cs.getInt(1);

      // Each row's MESSAGE column is logged whatever the return code, so the procedure's own
      // messages appear before the rc check.
      ResultSet rs = cs.getResultSet();
      while (rs.next()) {
        LogFactory.writeLogEntry(this.getClass(), rs.getString("MESSAGE"));
      }

      // The table is dropped in the finally block, so a negative rc does not leave it
      // behind for the next container.
      if (rc < 0) {
        LogFactory.writeLogEntry(this.getClass(),
            "Could not revoke MAKE privileges for HDI container " + containerName
                + " from ABAP schema User. rc=" + rc);

        // The log entry carries rc; the thrown message does not.
        throw new HdbException("Could not revoke MAKE privileges for HDI container " + containerName
            + " from ABAP schema User.");
      }

    } catch (final SQLException e) {
      // On SQLException the table is also dropped in the finally block, so the next container can
      // create it again.
      throw new HdbException("Could not revoke MAKE privileges for HDI container " + containerName
          + " from ABAP schema User.");
    } finally {
      IOUtils.closeQuietly(cs);
      // Runs on success and failure alike; if this drop throws, its exception replaces any
      // exception raised in the try block.
      connection.executeSQLCommand(this.dropPrivs);
    }

  }

  /**
   * Same steps as lockContainer on the same two rows, but calls GRANT_CONTAINER_API_PRIVILEGES, so
   * it gives back the privileges that locking removed.
   */
  private void unlockContainer(final JdbcConnection connection, final String containerName,
      String containerGroupName) {


    // Insert into temporary table
    final String insertInPrivMake =
        "INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) VALUES ('"
            + this.databaseUser.getName().get() + "', 'EXECUTE', 'MAKE')";
    final String insertInPrivWrite =
        "INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) VALUES ('"
            + this.databaseUser.getName().get() + "', 'EXECUTE', 'WRITE')";


    String revokeSqlSql =
        "CALL _SYS_DI#<CONTAINER_GROUP_NAME>.GRANT_CONTAINER_API_PRIVILEGES('<CONTAINER>', #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
    revokeSqlSql = revokeSqlSql.replace("<CONTAINER>", containerName);
    revokeSqlSql = revokeSqlSql.replace("<CONTAINER_GROUP_NAME>", containerGroupName);

    CallableStatement cs = null;
    try {
      connection.executeSQLCommand(this.createPrivs);
      connection.executeSQLCommand(insertInPrivMake);
      connection.executeSQLCommand(insertInPrivWrite);

      LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + revokeSqlSql);
      cs = connection.getConnection().prepareCall("{" + revokeSqlSql + "}");
      cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
      cs.execute();
      int rc = cs.getInt(1);

      ResultSet rs = cs.getResultSet();
      while (rs.next()) {
        LogFactory.writeLogEntry(this.getClass(), rs.getString("MESSAGE"));
      }

      // Only a negative return code counts as failure; zero and positive codes are accepted, here
      // as in lockContainer.
      if (rc < 0) {
        LogFactory.writeLogEntry(this.getClass(),
            "Could not grant MAKE privileges for HDI container " + containerName
                + " to ABAP schema User. rc=" + rc);

        throw new HdbException("Could not grant MAKE privileges for HDI container " + containerName
            + " to ABAP schema User.");
      }

    } catch (final SQLException e) {
      throw new HdbException("Could not grant MAKE privileges for HDI container " + containerName
          + " to ABAP schema User.");
    } finally {
      IOUtils.closeQuietly(cs);
      connection.executeSQLCommand(this.dropPrivs);
    }

  }

  /**
   * Any option equal to "UNLOCK", ignoring case, switches to unlock; other options are ignored,
   * and null or empty options keep locking.
   */
  private void findOptions() {
    final String[] options = this.parameters.getOptions();

    if (null != options && options.length > 0) {

      for (String option : options) {

        if (option.equalsIgnoreCase("UNLOCK")) {
          this.lock = false;
        }

      }

    }

  }

  /**
   * Without a writer, execute still runs and only skips appending "true".
   */
  @Override
  public void setResultFileWriter(final ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

}
