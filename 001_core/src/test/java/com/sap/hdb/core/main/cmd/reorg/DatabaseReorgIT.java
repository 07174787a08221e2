/*
 * Exercises the reorganisation commands. EXECUTE_DATABASE_REORG reads an input file of table
 * lines, optionally with a classification file. CREATE_DATABASE_REORG_CHECK_PROCEDURES installs
 * check procedures that the PRE and POST check commands then call. Each test gets a fresh
 * directory and creates the SQL user itself where it needs one; the test of a missing procedure
 * creates nothing first. Results are read from the printed lines, whose first line is true or
 * false, and from system views of the server.
 */
package com.sap.hdb.core.main.cmd.reorg;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SQL_USER;
import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * EXECUTE_DATABASE_REORG, CREATE_DATABASE_REORG_CHECK_PROCEDURES and PERFORM_DATABASE_REORG_CHECK
 * with its PRE and POST forms, against the stand-in database server.
 */
class DatabaseReorgIT {

  /** A check of each type: PRE finds the schema, POST finds no table placement rules for it. */
  private static final String CHECK_PROCEDURES = """
      /* reorg check procedures:
         one row per check */
      CREATE PROCEDURE SYSTEM.PRECHECK_LANDSCAPE_REDISTRIBUTION(IN schema_name NVARCHAR(256), OUT result tt_check_result)
      LANGUAGE SQLSCRIPT READS SQL DATA AS
      BEGIN
        result = SELECT '1.0' AS VERSION, 'schema' AS "CHECK", CASE WHEN COUNT(*) = 1 THEN 'OK' ELSE 'ERROR' END AS STATUS,
          1 AS MSG_NO, 'schema ' || :schema_name AS DESCRIPTION FROM SCHEMAS WHERE SCHEMA_NAME = :schema_name;
      END;
      /* NEXT STATEMENT */
      CREATE PROCEDURE SYSTEM.POSTCHECK_LANDSCAPE_REDISTRIBUTION(IN schema_name NVARCHAR(256), OUT result tt_check_result)
      LANGUAGE SQLSCRIPT READS SQL DATA AS
      BEGIN
        result = SELECT '1.0' AS VERSION, 'placement' AS "CHECK", CASE WHEN COUNT(*) > 0 THEN 'OK' ELSE 'WARNING' END AS STATUS,
          2 AS MSG_NO, COUNT(*) || ' table placement rules' AS DESCRIPTION FROM TABLE_PLACEMENT WHERE SCHEMA_NAME = :schema_name;
      END;
      /* NEXT STATEMENT */
      """;

  /**
   * Fresh per test; the input, classification and procedure files made with HdbCmd.file are
   * written here.
   */
  @TempDir
  File dir;

  @Test
  void theTablesOfTheInputFileAreRedistributedAndThoseThatFailedListed() throws Exception {
    createSqlUser(dir);
    // ZSALES exists with two rows; ZGONE, used in the second run, is never created.
    sql(dir, "CREATE TABLE ZSALES AS SELECT * FROM (VALUES (1), (2)) AS V(ID)", SQL_USER);

    // The input line ZSALES;2 has only two fields. Without a classification file, the run prints
    // true alone.
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=EXECUTE_DATABASE_REORG",
        "DATABASE_REORG_INPUT_FILE=" + HdbCmd.file(dir, "tables.txt", "ZSALES;2\n"))));

    // with a classification file, the input lines also carry size and traffic
    assertEquals(List.of("false", "The following tables were not reorganized successfully:",
        "ZGONE (Reason: invalid table name: ZGONE)"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=EXECUTE_DATABASE_REORG",
        "DATABASE_REORG_INPUT_FILE=" + HdbCmd.file(dir, "tables740.txt", "ZSALES;2;64;10;5\nZGONE;1;8;0;0\n"),
        "DATABASE_REORG_CLASSIFICATION_FILE=" + HdbCmd.file(dir, "classes.txt", "ZSALES;sales;sap.erp;\nZGONE;sales;sap.erp;\n"))));

    // the table group was set where the table exists, and no input table is left
    assertEquals("ALTER TABLE \"ZSALES\" SET GROUP TYPE \"sap.erp\" GROUP NAME \"sales\" 0", value(dir,
        "SELECT LISTAGG(STATEMENT_STRING, ',') || ' ' || (SELECT COUNT(*) FROM TABLES WHERE TABLE_NAME LIKE 'SWPM_REORG_INPUT_TABLE%') "
            + "FROM SYS.ACCEPTED_STATEMENTS WHERE STATEMENT_STRING LIKE 'ALTER TABLE %'"));
  }

  /** A wrong line after a good one in the classification file fails the run, and the run ends. */
  @Test
  @Timeout(value = 2, unit = TimeUnit.MINUTES)
  void aWrongLineOfTheClassificationFileFailsTheRun() throws Exception {
    // The first classification line, ZSALES;sales;sap.erp;, counts as four fields because of its
    // trailing empty field. The second, ZGONE;sales, has two and is quoted back in the error.
    createSqlUser(dir);

    assertEquals(List.of("false", "Invalid line: ZGONE;sales. A line must have 4 fields."), run(dir, asSqlUser(
        "HDB_CMD_CLAZZ_NAME=EXECUTE_DATABASE_REORG", "DATABASE_REORG_INPUT_FILE=" + HdbCmd.file(dir, "tables740.txt", "ZSALES;2;64;10;5\n"),
        "DATABASE_REORG_CLASSIFICATION_FILE=" + HdbCmd.file(dir, "classes.txt", "ZSALES;sales;sap.erp;\nZGONE;sales\n"))));
  }

  @Test
  void aCheckWhoseProcedureIsMissingFails() throws Exception {
    // No procedures exist here, so the PRE check prints false and one quoted record with status
    // ERROR naming PRECHECK_LANDSCAPE_REDISTRIBUTION. Only the first SQL_USER argument is passed.
    assertEquals(List.of("false", "\"SWPM001\",\"EX001\",\"ERROR\",\"1\",\"The procedure 'PRECHECK_LANDSCAPE_REDISTRIBUTION' "
        + "doesn't exist in the database. Please check SAP note 1958346.\""), run(dir, "HDB_CMD_CLAZZ_NAME=PERFORM_DATABASE_REORG_CHECK",
            "DATABASE_REORG_CHECK_TYPE=PRE", SQL_USER[0]));
  }

  @Test
  void theCreatedCheckProceduresReportOnTheSchemaOfTheSqlUser() throws Exception {
    createSqlUser(dir);
    // The procedures are created from CHECK_PROCEDURES without the SQL user arguments, so they
    // live in SYSTEM as their names say.
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_REORG_CHECK_PROCEDURES",
        "DATABASE_REORG_CHECK_PROCEDURES_FILE=" + HdbCmd.file(dir, "checks.sql", CHECK_PROCEDURES));

    // The PRE procedure finds exactly one SCHEMAS row for SAPABAP1, so it returns OK and the
    // command prints true. The record fields follow VERSION, CHECK, STATUS, MSG_NO and
    // DESCRIPTION.
    assertEquals(List.of("true", "\"1.0\",\"schema\",\"OK\",\"1\",\"schema SAPABAP1\""),
        run(dir, "HDB_CMD_CLAZZ_NAME=PERFORM_DATABASE_REORG_PRE_CHECK", SQL_USER[0]));
    // No TABLE_PLACEMENT row exists for the schema, so the count is 0 and the status WARNING. The
    // command prints false with that record.
    assertEquals(List.of("false", "\"1.0\",\"placement\",\"WARNING\",\"2\",\"0 table placement rules\""),
        run(dir, "HDB_CMD_CLAZZ_NAME=PERFORM_DATABASE_REORG_POST_CHECK", SQL_USER[0]));
  }
}
