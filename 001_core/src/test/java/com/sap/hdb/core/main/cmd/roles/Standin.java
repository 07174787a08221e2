package com.sap.hdb.core.main.cmd.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Runs of HdbCmdMain against the tenant of the stand-in database server that the tests of this
 * package share: a command that must succeed, a value read back with EXECUTE_SQL_GET_VALUE,
 * statements run with EXECUTE_SQL_SCRIPT, the SQL user SAPABAP1 and the release table of its
 * ABAP load.
 */
final class Standin {

  /** The SQL user that CREATE_DATABASE_SQL_USER makes in {@link #createSqlUser(File)}. */
  static final String[] SQL_USER = { "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234" };

  private Standin() {
  }

  /** Runs the command on the tenant as SYSTEM; it must end with exit code 0. */
  static List<String> run(File dir, String... args) throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant(args));
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result.lines();
  }

  /** The first column of the first row of the query on the tenant, or null without a row. */
  static String value(File dir, String sql) throws Exception {
    List<String> lines = run(dir, "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE", "SQL_STMT=" + sql);
    return lines.equals(List.of("false")) ? null : lines.get(1);
  }

  /** The roles granted to the grantee, in order, separated by commas. */
  static String grantedRoles(File dir, String grantee) throws Exception {
    return value(dir, "SELECT LISTAGG(ROLE_NAME, ',') WITHIN GROUP (ORDER BY ROLE_NAME) FROM SYS.GRANTED_ROLES "
        + "WHERE GRANTEE = '" + grantee + "'");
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

  /** What the ABAP load leaves in SAPABAP1's schema for these commands: CVERS with the SAP_BASIS release. */
  static void createCvers(File dir, String release) throws Exception {
    script(dir, "CREATE TABLE SAPABAP1.CVERS(COMPONENT VARCHAR(30), RELEASE VARCHAR(10), EXTRELEASE VARCHAR(10))",
        "INSERT INTO SAPABAP1.CVERS VALUES ('SAP_BASIS', '" + release + "', '0001')");
  }

  /** The arguments followed by those of the SQL user. */
  static String[] asSqlUser(String... args) {
    String[] all = new String[args.length + SQL_USER.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(SQL_USER, 0, all, args.length, SQL_USER.length);
    return all;
  }
}
