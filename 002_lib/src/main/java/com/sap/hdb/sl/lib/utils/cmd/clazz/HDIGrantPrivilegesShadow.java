/*
 * Grants HDI API privileges and access to _SYS_BI.BIMC_DESCRIPTIONS to a shadow user, then reports
 * the outcome as "true" or "false" through the result file writer. setArguments must run first: it
 * builds the SQL user and HdiData, and builds the database and driver only when the user uses
 * JDBC. In JDBC mode, execute names the shadow user after the connecting user and runs each
 * statement over the connection. Otherwise it takes the name from a hdbsql user for key
 * "UPGSHDKEY", has GrantHDIPrivilegesShadowSQLs write the statements to the HdiData SQL file, and
 * runs that file through hdbsql.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.HdbConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlExecutable;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.GrantHDIPrivilegesShadowSQLs;
import com.sap.hdb.sl.lib.hdi.HdiData;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

import java.io.IOException;
import java.util.LinkedList;

public class HDIGrantPrivilegesShadow implements CmdClazz {
  /**
   * Set through setResultFileWriter; execute appends to it without a null check, so it must be set
   * before execute.
   */
  private ResultFileWriter resultFileWriter;
  /**
   * This field and jdbcDriver stay null on the hdbsql path, because setArguments fills them only
   * for JDBC users.
   */
  private Database database = null;
  private DatabaseSqlUser sqlUser = null;
  private JdbcDriver jdbcDriver = null;
  /**
   * Created in execute; its runtime type decides in grantPrivileges whether the SQL file or the
   * JDBC statements run.
   */
  HdbConnection slConnection = null;

  HdiData hdiData = null;

  protected HDIGrantPrivilegesShadow() {

  }

  @Override
  public void setArguments(final CmdClazzParameterMap parameters) {
    this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
    this.hdiData = new HdiData(parameters);

    if (this.sqlUser.useJdbc()) {
      this.database = InstanceFactory.getDatabaseInstance(parameters);
      this.jdbcDriver = new JdbcDriver(parameters);
    }
  }

  @Override
  public void execute() {

    // Create HdbConnection or HdbsqlConnection
    if (this.sqlUser.useJdbc()) {
      // On the JDBC path the shadow name is the connecting user's name plus "SHD", e.g. "DBUSER"
      // gives "DBUSERSHD".
      this.slConnection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
      this.slConnection.setConnectUser(this.sqlUser);

      // initialize hdi
      this.hdiData.setShadowUserName(sqlUser.getName().get() + "SHD");
    } else {
      this.slConnection = new HdbsqlConnection();
      // The cast holds only if DatabaseSqlUserFactory returns a DatabaseHdbsqlUser whenever
      // useJdbc() is false; otherwise it throws ClassCastException.
      DatabaseHdbsqlUser hdbSqlUser = (DatabaseHdbsqlUser) this.sqlUser;
      this.slConnection.setConnectUser(hdbSqlUser);

      HdbsqlExecutable hdbsqlExec = new HdbsqlExecutable();
      DatabaseHdbsqlUser shadowUser = new DatabaseHdbsqlUser("UPGSHDKEY", hdbsqlExec);
      this.hdiData.setShadowUserName(shadowUser.getName().get());

      // Write SQLs to file
      try {
        // Runs after the shadow name is set, so the SQL built from hdiData can use it, and before
        // grantPrivileges, which executes the written file.
        GrantHDIPrivilegesShadowSQLs.prepareSQL(this.hdiData);
      } catch (IOException e) {
        LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(), "Could not write sqls to file " + this.hdiData.getSqlFile());
        // The IOException is logged and rethrown as HdbException, so execute ends without writing
        // any result.
        throw new HdbException(e.getMessage());
      }
    }

    // Execute
    if (0 == this.grantPrivileges()) {
      // grantPrivileges returns 0 on every path that returns; JDBC failures leave as HdbException
      // before anything is appended.
      this.resultFileWriter.append("true");
    } else {
      this.resultFileWriter.append("false");
    }

  }

  /**
   * Chooses by the connection's type: a hdbsql connection runs the prepared SQL file, and any
   * other connection runs the JDBC statement sequence.
   */
  private int grantPrivileges() {
    // Execute
    if (this.slConnection instanceof HdbsqlConnection) {
      HdbsqlConnection hdbsqlConn = (HdbsqlConnection) this.slConnection;
      hdbsqlConn.executeWithFile(this.hdiData.getSqlFile());
      return 0;
    }

    this.grantPrivilegesJdbc();

    return 0;
  }

  /**
   * Reuses one local temporary table, #PRIVILEGES, shaped like _SYS_DI.TT_API_PRIVILEGES. It is
   * first filled with the default container-group admin privileges for the group-level grant. It
   * is then truncated and refilled with the default container-user privileges for the
   * per-container grants, and dropped before the BIMC grants.
   */
  private int grantPrivilegesJdbc() {
    try {
      // If #PRIVILEGE already exists, drop it!
      this.slConnection.executeSQLCommand("DROP TABLE #PRIVILEGES", true);

      // Create Temp Table

      this.slConnection
          .executeSQLCommand("CREATE LOCAL TEMPORARY TABLE #PRIVILEGES LIKE _SYS_DI.TT_API_PRIVILEGES");

      // Insert into temporary table
      this.slConnection.executeSQLCommand(
          "INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) SELECT '"
              + this.hdiData.getShadowUserName()
              + "', PRIVILEGE_NAME, OBJECT_NAME FROM _SYS_DI.T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES");

      // Call GRANT_CONTAINER_GROUP_API_PRIVILEGES
      this.slConnection.executeSQLCommand("{CALL _SYS_DI#"
          + this.hdiData.getContainerGroupName()
          + ".GRANT_CONTAINER_GROUP_API_PRIVILEGES( #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, NULL )}");

      // Truncate temporary table
      this.slConnection.executeSQLCommand("TRUNCATE TABLE #PRIVILEGES");

      // Insert into temporary table
      this.slConnection.executeSQLCommand(
          "INSERT INTO #PRIVILEGES ( PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME ) SELECT '"
              + this.hdiData.getShadowUserName()
              + "', PRIVILEGE_NAME, OBJECT_NAME FROM _SYS_DI.T_DEFAULT_CONTAINER_USER_PRIVILEGES");

      // For each data container: grant container API privileges
      LinkedList<String> apiContainers = this.hdiData.getHdiContainersData();
      // Each data container gets the same container-user rows, with its name spliced into the
      // call. For example, group G1 and container C1 give "{CALL
      // _SYS_DI#G1.GRANT_CONTAINER_API_PRIVILEGES( 'C1', ...) }". An empty list makes no calls.
      for (String container : apiContainers) {
        this.slConnection.executeSQLCommand("{CALL _SYS_DI#" + this.hdiData.getContainerGroupName()
            + ".GRANT_CONTAINER_API_PRIVILEGES( '" + container
            + "', #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, NULL ) }");
      }

      // For each API container: grant container API privileges
      apiContainers = this.hdiData.getHdiContainersApi();
      for (String container : apiContainers) {
        this.slConnection.executeSQLCommand("{CALL _SYS_DI#" + this.hdiData.getContainerGroupName()
            + ".GRANT_CONTAINER_API_PRIVILEGES( '" + container
            + "', #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, NULL ) }");
      }

      // Drop temporary table
      this.slConnection.executeSQLCommand("DROP TABLE #PRIVILEGES");

      // Grant access to BIMC descriptions
      this.slConnection.executeSQLCommand(
          "GRANT DELETE ON _SYS_BI.BIMC_DESCRIPTIONS TO " + this.hdiData.getShadowUserName());
      // The four grants run one by one, so a failure partway through leaves the earlier grants in
      // place.
      this.slConnection.executeSQLCommand(
          "GRANT INSERT ON _SYS_BI.BIMC_DESCRIPTIONS TO " + this.hdiData.getShadowUserName());
      this.slConnection.executeSQLCommand(
          "GRANT UPDATE ON _SYS_BI.BIMC_DESCRIPTIONS TO " + this.hdiData.getShadowUserName());
      this.slConnection.executeSQLCommand(
          "GRANT SELECT ON _SYS_BI.BIMC_DESCRIPTIONS TO " + this.hdiData.getShadowUserName());
    }

    catch (HdbException e) {
      String message = e.getMessage();

      // Only a missing T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES table gets an extra log line;
      // every HdbException is rethrown unchanged.
      if (message.contains("invalid table name")) {
        if (message.contains("T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES")) {
          LogFactory.writeLogEntry(this.getClass(), 
              "Could not grant privileges via T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES, fallin' back to the old way not yet implemented. Solution is to update HANA.");
          // TODO fall back to the old grant privileges way!
        }
      }

      throw e;
    }

    return 0;
  }

  @Override
  public void setResultFileWriter(final ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

}
