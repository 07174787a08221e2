package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The arguments that point HdbCmdMain at the stand-in database server of stubs/ (stubs/target/ngdbc.jar)
 * and the landscape it plays (stubs/hdb/landscape.properties): SID TST, instance number 00, SYSTEMDB
 * on 30013 and the tenant TST on 30015; and the runs against it that tests share: a command that
 * must succeed, a value read back with EXECUTE_SQL_GET_VALUE, statements run with EXECUTE_SQL or
 * EXECUTE_SQL_SCRIPT and the SQL user SAPABAP1.
 */
public final class StandinDatabase {

  public static final String SID = "TST";
  public static final String INSTANCE_NUMBER = "00";
  /** Password of SYSTEM in the tenant TST. */
  public static final String SYSTEM_PASSWORD = "Tenant01";
  /** Password of SYSTEM in SYSTEMDB. */
  public static final String SYSTEMDB_SYSTEM_PASSWORD = "SystemDb1";
  /** The argument with SYSTEM's password of SYSTEMDB, for the commands on the tenant that also work through SYSTEMDB. */
  public static final String SYSTEMDB_PASSWORD = "SYSTEM_DATABASE_SYSTEM_USER_PASSWORD=" + SYSTEMDB_SYSTEM_PASSWORD;
  /** The SQL user that CREATE_DATABASE_SQL_USER makes in {@link #createSqlUser(File)}. */
  public static final String[] SQL_USER = { "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234" };

  private StandinDatabase() {
  }

  /** The given arguments, then host, instance number, SID, SYSTEM's password of the tenant and JDBC_PATH. */
  public static String[] tenant(String... args) {
    return concat(args, "DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + INSTANCE_NUMBER, "DATABASE_SID=" + SID,
        "DATABASE_SYSTEM_USER_PASSWORD=" + SYSTEM_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH);
  }

  /** The given arguments, then host, instance number, SID SYSTEMDB, SYSTEM's password of SYSTEMDB and JDBC_PATH. */
  public static String[] systemDatabase(String... args) {
    return concat(args, "DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + INSTANCE_NUMBER, "DATABASE_SID=SYSTEMDB",
        "DATABASE_SYSTEM_USER_PASSWORD=" + SYSTEMDB_SYSTEM_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH);
  }

  /**
   * Makes the stand-in play another landscape in dir (before its first connect there): that of
   * stubs/hdb/landscape.properties with the given name=value settings changed or added.
   */
  public static void landscape(File dir, String... settings) throws IOException {
    Properties landscape = new Properties();
    try (Reader in = Files.newBufferedReader(new File(HdbCmd.ROOT, "stubs/src/main/resources/stubs/hdb/landscape.properties").toPath())) {
      landscape.load(in);
    }
    for (String setting : settings) {
      landscape.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
    }
    File file = new File(dir, "hdbstub/hdb/landscape.properties");
    file.getParentFile().mkdirs();
    try (Writer out = Files.newBufferedWriter(file.toPath())) {
      landscape.store(out, null);
    }
  }

  /** The given arguments (the user and password to log on with), then host, instance number, SID and JDBC_PATH. */
  public static String[] tenantAs(String... args) {
    return concat(args, "DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + INSTANCE_NUMBER, "DATABASE_SID=" + SID,
        "JDBC_PATH=" + HdbCmd.JDBC_PATH);
  }

  /** The arguments followed by those of the SQL user. */
  public static String[] asSqlUser(String... args) {
    return concat(args, SQL_USER);
  }

  private static String[] concat(String[] args, String... more) {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of(more));
    return all.toArray(new String[0]);
  }

  /** Runs the command on the tenant as SYSTEM (or the user the arguments name); it must end with exit code 0. */
  public static List<String> run(File dir, String... args) throws Exception {
    return run(dir, Map.of(), args);
  }

  /** Runs the command on the tenant with the environment added; it must end with exit code 0. */
  public static List<String> run(File dir, Map<String, String> env, String... args) throws Exception {
    return HdbCmd.runOk(dir, env, tenant(args)).lines();
  }

  /** The first column of the first row of the query on the tenant (as the user the arguments name), or null without a row. */
  public static String value(File dir, String sql, String... args) throws Exception {
    return firstValue(run(dir, concat(args, "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE", "SQL_STMT=" + sql)));
  }

  /** The first column of the first row of the query on SYSTEMDB, or null without a row. */
  public static String systemDatabaseValue(File dir, String sql) throws Exception {
    return firstValue(HdbCmd.runOk(dir, systemDatabase("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE", "SQL_STMT=" + sql)).lines());
  }

  private static String firstValue(List<String> lines) {
    return lines.equals(List.of("false")) ? null : lines.get(1);
  }

  /** Runs the statement on the tenant as SYSTEM (or the user the arguments name) with EXECUTE_SQL; it must succeed. */
  public static void sql(File dir, String statement, String... args) throws Exception {
    List<String> lines = run(dir, concat(args, "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=" + statement));
    assertEquals("true", lines.get(0), statement + lines);
  }

  /** Runs the statements on the tenant as SYSTEM with EXECUTE_SQL_SCRIPT. */
  public static void script(File dir, String... statements) throws Exception {
    File script = HdbCmd.file(dir, "script.sql", String.join(";\n", statements) + ";\n");
    run(dir, "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_SCRIPT", "DATABASE_REORG_PARAMETER_FILE=" + script);
  }

  /** Creates the SQL user SAPABAP1 with CREATE_DATABASE_SQL_USER. */
  public static void createSqlUser(File dir) throws Exception {
    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER"));
  }

  /** The roles granted to the grantee, in order, separated by commas. */
  public static String grantedRoles(File dir, String grantee) throws Exception {
    return value(dir, "SELECT LISTAGG(ROLE_NAME, ',') WITHIN GROUP (ORDER BY ROLE_NAME) FROM SYS.GRANTED_ROLES "
        + "WHERE GRANTEE = '" + grantee + "'");
  }

  /** The ini parameters set in the SYSTEM layer of the tenant, as file/section/key and value. */
  public static Map<String, String> parameters(File dir) throws Exception {
    String list = value(dir, "SELECT LISTAGG(FILE_NAME || '/' || SECTION || '/' || KEY || '=' || VALUE, ';') "
        + "FROM SYS.M_INIFILE_CONTENTS WHERE LAYER_NAME = 'SYSTEM'");
    Map<String, String> parameters = new HashMap<>();
    for (String parameter : list == null || list.equals("null") ? new String[0] : list.split(";")) {
      parameters.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
    }
    return parameters;
  }
}
