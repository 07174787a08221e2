/*
 * Tests commands that turn a table placement parameter file into statements and run them.
 * PROCESS_DATABASE_REORG_PARAMETER_FILE writes a processed copy with $$PLACEHOLDER replaced by the
 * user name and prints its path as the first line. That path is then passed to
 * UPDATE_SYS_RT_TABLE_PLACEMENT, and the outcome is read back from SYS.TABLE_PLACEMENT through the
 * PLACEMENT query. Every run gets the tmpdir environment, so the processed file lands in the test
 * directory.
 */
package com.sap.hdb.core.main.cmd.reorg;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SQL_USER;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PROCESS_DATABASE_REORG_PARAMETER_FILE, UPDATE_SYS_RT_TABLE_PLACEMENT, UPDATE_TABLE_PLACEMENT and
 * EXECUTE_SQL_SCRIPT, which run the statements of a file, against the stand-in database server
 * whose version has the view SYS.TABLE_PLACEMENT.
 */
class TablePlacementIT {

  /**
   * Lists every rule as schema/table/group type/location/initial partitions/min rows, ordered by
   * table name and joined by spaces. A missing table name or group type shows as empty, a missing
   * location as - and missing numbers as 0. For example, a schema-wide sap.erp rule reads
   * SAPABAP1//sap.erp/MASTER/2/0.
   */
  private static final String PLACEMENT = "SELECT LISTAGG(SCHEMA_NAME || '/' || TABLE_NAME || '/' || GROUP_TYPE || '/' "
      + "|| COALESCE(LOCATION, '-') || '/' || COALESCE(INITIAL_PARTITIONS, 0) || '/' || COALESCE(MIN_ROWS_FOR_PARTITIONING, 0), ' ') "
      + "WITHIN GROUP (ORDER BY TABLE_NAME) FROM SYS.TABLE_PLACEMENT";

  @TempDir
  File dir;

  /** The environment of the runs: the processed parameter file is a temporary file, in the test directory. */
  private Map<String, String> tmpdir() {
    // The started JVM reads JAVA_TOOL_OPTIONS at start-up, so its java.io.tmpdir points into dir,
    // which JUnit removes after the test.
    return Map.of("JAVA_TOOL_OPTIONS", "-Djava.io.tmpdir=" + dir);
  }

  @Test
  void theProcessedParameterFileSetsTheTablePlacementThatAnotherFileUnsets() throws Exception {
    File parameters = HdbCmd.file(dir, "placement.sql", """
        -- [BEGIN HEADER]
        -- VERSION 3
        -- [END HEADER]
        ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => '$$PLACEHOLDER', GROUP_TYPE => 'sap.erp')
          SET (LOCATION => 'MASTER', INITIAL_PARTITIONS => 2);
        ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => '$$PLACEHOLDER', TABLE_NAME => 'ZSALES')
          SET (MIN_ROWS_FOR_PARTITIONING => 40000000);
        """);
    // The first printed line is the path of the processed file, read back below.
    List<String> result = run(dir, tmpdir(), "HDB_CMD_CLAZZ_NAME=PROCESS_DATABASE_REORG_PARAMETER_FILE", SQL_USER[0],
        "DATABASE_REORG_PARAMETER_FILE=" + parameters);
    assertEquals(List.of("/*", " * [BEGIN HEADER]", " * VERSION 3", " * [END HEADER]", " */",
        "ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => 'SAPABAP1', GROUP_TYPE => 'sap.erp')",
        "  SET (LOCATION => 'MASTER', INITIAL_PARTITIONS => 2);",
        "ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => 'SAPABAP1', TABLE_NAME => 'ZSALES')",
        "  SET (MIN_ROWS_FOR_PARTITIONING => 40000000);"), Files.readAllLines(new File(result.get(0)).toPath()));

    // Both statements apply: the schema-wide sap.erp rule gets MASTER and 2 partitions, and the
    // ZSALES rule gets 40000000 minimum rows.
    run(dir, tmpdir(), "HDB_CMD_CLAZZ_NAME=UPDATE_SYS_RT_TABLE_PLACEMENT", "DATABASE_REORG_PARAMETER_FILE=" + result.get(0));
    assertEquals("SAPABAP1//sap.erp/MASTER/2/0 SAPABAP1/ZSALES//-/0/40000000", value(dir, PLACEMENT));

    // UNSET on schema and group type removes only the sap.erp rule; the ZSALES rule stays.
    run(dir, tmpdir(), "HDB_CMD_CLAZZ_NAME=UPDATE_TABLE_PLACEMENT", "DATABASE_REORG_PARAMETER_FILE=" + HdbCmd.file(dir, "unset.sql",
        "ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => 'SAPABAP1', GROUP_TYPE => 'sap.erp')\nUNSET;\n"));
    assertEquals("SAPABAP1/ZSALES//-/0/40000000", value(dir, PLACEMENT));
  }

  @Test
  void aUserNameWithADollarSignIsWrittenAsItIs() throws Exception {
    File parameters = HdbCmd.file(dir, "placement.sql",
        "ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => '$$PLACEHOLDER', GROUP_TYPE => 'sap.erp') SET (LOCATION => 'MASTER');\n");
    // The user name is given directly rather than through SQL_USER, and must appear with its
    // dollar sign in the written statement.
    List<String> result = run(dir, tmpdir(), "HDB_CMD_CLAZZ_NAME=PROCESS_DATABASE_REORG_PARAMETER_FILE", "DATABASE_SQL_USER_NAME=SAP$ABAP",
        "DATABASE_REORG_PARAMETER_FILE=" + parameters);
    assertEquals(List.of("ALTER SYSTEM ALTER TABLE PLACEMENT (SCHEMA_NAME => 'SAP$ABAP', GROUP_TYPE => 'sap.erp') SET (LOCATION => 'MASTER');"),
        Files.readAllLines(new File(result.get(0)).toPath()));
  }

  @Test
  void aParameterFileInTheOldFormatIsRejected() throws Exception {
    File old = HdbCmd.file(dir, "old.sql",
        "UPSERT _SYS_RT.TABLE_PLACEMENT VALUES ('$$PLACEHOLDER', NULL, 'sap.erp', NULL, NULL, 'MASTER') WITH PRIMARY KEY;\n");
    // HdbCmd.run returns a Result, whose exit code of 1 and log text about the old format show the
    // UPSERT form is refused.
    HdbCmd.Result result = HdbCmd.run(dir, tmpdir(), StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=PROCESS_DATABASE_REORG_PARAMETER_FILE",
        SQL_USER[0], "DATABASE_REORG_PARAMETER_FILE=" + old));
    assertEquals(1, result.exitCode(), result.log());
    assertTrue(result.log().contains("The table placement file uses an old format"), result.log());
  }

  @Test
  void theStatementsOfTheScriptRunAndAFailingDropIsPassedOver() throws Exception {
    run(dir, tmpdir(), "HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_SCRIPT", "DATABASE_REORG_PARAMETER_FILE=" + HdbCmd.file(dir, "script.sql", """
        -- helper objects of the redistribution
        DROP TABLE ZREORG_LOG;
        CREATE TABLE ZREORG_LOG (ID INTEGER, TEXT NVARCHAR(100));
        /* two rows,
           one a line */
        INSERT INTO ZREORG_LOG VALUES (1, 'first');
        INSERT INTO ZREORG_LOG VALUES (2, 'second');
        CREATE PROCEDURE ZREORG_COUNT(OUT result tt_count) AS
        BEGIN
          result = SELECT COUNT(*) AS N FROM ZREORG_LOG;
        END;
        """));

    // 2/1 means both inserted rows exist and ZREORG_COUNT exists once in SYSTEM. So the script
    // continued past the failing DROP and created the procedure whole.
    assertEquals("2/1", value(dir, "SELECT (SELECT COUNT(*) FROM ZREORG_LOG) || '/' || (SELECT COUNT(*) FROM PROCEDURES "
        + "WHERE SCHEMA_NAME = 'SYSTEM' AND PROCEDURE_NAME = 'ZREORG_COUNT') FROM DUMMY"));
  }
}
