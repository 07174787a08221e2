package com.sap.hdb.core.main.cmd.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs of HdbCmdMain against the tenant of the stand-in database server that the tests of this
 * package share: a command that must succeed, a value read back with EXECUTE_SQL_GET_VALUE,
 * statements run with EXECUTE_SQL_SCRIPT and the SQL user SAPABAP1.
 */
final class Standin {

  /** The SQL user that CREATE_DATABASE_SQL_USER makes in {@link #createSqlUser(File)}. */
  static final String[] SQL_USER = { "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234" };

  private Standin() {
  }

  /** Runs the command on the tenant with the environment added; it must end with exit code 0. */
  static List<String> run(File dir, Map<String, String> env, String... args) throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, env, StandinDatabase.tenant(args));
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result.lines();
  }

  static List<String> run(File dir, String... args) throws Exception {
    return run(dir, Map.of(), args);
  }

  /** The first column of the first row of the query on the tenant, or null without a row. */
  static String value(File dir, String sql) throws Exception {
    List<String> lines = run(dir, "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE", "SQL_STMT=" + sql);
    return lines.equals(List.of("false")) ? null : lines.get(1);
  }

  /** The ini parameters set in the SYSTEM layer of the tenant, as file/section/key and value. */
  static Map<String, String> parameters(File dir) throws Exception {
    String list = value(dir, "SELECT LISTAGG(FILE_NAME || '/' || SECTION || '/' || KEY || '=' || VALUE, ';') "
        + "FROM SYS.M_INIFILE_CONTENTS WHERE LAYER_NAME = 'SYSTEM'");
    Map<String, String> parameters = new HashMap<>();
    for (String parameter : list == null || list.equals("null") ? new String[0] : list.split(";")) {
      parameters.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
    }
    return parameters;
  }

  /** Runs the statements on the tenant as SYSTEM with EXECUTE_SQL_SCRIPT. */
  static void script(File dir, String... statements) throws Exception {
    File script = new File(dir, "script.sql");
    Files.writeString(script.toPath(), String.join(";\n", statements) + ";\n");
    run(dir, "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_SCRIPT", "DATABASE_REORG_PARAMETER_FILE=" + script);
  }

  /** Creates the SQL user SAPABAP1 with CREATE_DATABASE_SQL_USER. */
  static void createSqlUser(File dir) throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", SQL_USER[0], SQL_USER[1]);
  }

  /** The arguments followed by those of the SQL user. */
  static String[] asSqlUser(String... args) {
    String[] all = new String[args.length + SQL_USER.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(SQL_USER, 0, all, args.length, SQL_USER.length);
    return all;
  }
}
