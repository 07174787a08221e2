/*
 * Runs EXECUTE_SQL and EXECUTE_SQL_GET_VALUE on the tenant, and each test has its own empty
 * working directory, so the ITEMS table one test creates is absent in the other.
 */
package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EXECUTE_SQL and EXECUTE_SQL_GET_VALUE against the stand-in database server. */
class ExecuteSqlIT {

  @TempDir
  File dir;

  /**
   * Does not require exit code 0, so the failing-query test can check the exit code itself.
   */
  private HdbCmd.Result run(String command, String sql) throws Exception {
    return HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=" + command, "SQL_STMT=" + sql));
  }

  @Test
  void aStatementReportsItsRowsAndAQueryItsFirstValue() throws Exception {
    // EXECUTE_SQL writes true and the count of affected rows: 0 for CREATE TABLE and 2 for the
    // two-row INSERT.
    HdbCmd.Result create = run("EXECUTE_SQL", "CREATE TABLE ITEMS(A INTEGER)");
    assertEquals(List.of("true", "0"), create.lines(), create.stderr() + create.log());
    assertEquals(List.of("true", "2"), run("EXECUTE_SQL", "INSERT INTO ITEMS VALUES (1), (2)").lines());

    assertEquals(List.of("true", "3"), run("EXECUTE_SQL_GET_VALUE", "SELECT SUM(A) FROM ITEMS").lines());
    // No row has A > 2, so only false is written and there is no value line.
    assertEquals(List.of("false"), run("EXECUTE_SQL_GET_VALUE", "SELECT A FROM ITEMS WHERE A > 2").lines());
  }

  @Test
  void aFailingStatementIsReportedAndAFailingQueryEndsWithExitCodeOne() throws Exception {
    HdbCmd.Result statement = run("EXECUTE_SQL", "INSERT INTO NO_SUCH_TABLE VALUES (1)");
    assertEquals(0, statement.exitCode(), statement.stderr());
    // A failing statement still exits with 0, and its lines are false, 0 and the error code, which
    // is 259 for the unknown table.
    assertEquals(List.of("false", "0", "259"), statement.lines().subList(0, 3), statement.lines().toString());
    run("EXECUTE_SQL", "CREATE TABLE ITEMS(A INTEGER)");
    assertNotEquals("0", run("EXECUTE_SQL", "INSERT INTO ITEMS VALUES ('x')").lines().get(2));

    HdbCmd.Result query = run("EXECUTE_SQL_GET_VALUE", "SELECT A FROM NO_SUCH_TABLE");
    assertEquals(1, query.exitCode());
    assertEquals(List.of(), query.lines());
  }
}
