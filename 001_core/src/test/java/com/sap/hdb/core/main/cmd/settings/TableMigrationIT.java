package com.sap.hdb.core.main.cmd.settings;

import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.script;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that merge or load the column tables of the SQL user SAPABAP1 (MERGE_DELTA,
 * SANITY_LOGICAL_MIGRATION_PAGED_TABLES, SANITY_MERGE_OLD_PERSISTENCE_TABLES, NSE_OLD_PERSISTENCE)
 * against the stand-in database server, whose column store statistics the tests fill.
 */
class TableMigrationIT {

  private static final String PERSISTENCE = "SELECT LISTAGG(TABLE_NAME || '=' || PERSISTENCE_TYPE, ',') WITHIN GROUP "
      + "(ORDER BY TABLE_NAME) FROM SYS.M_CS_COLUMNS_PERSISTENCE";

  @TempDir
  File dir;

  /** Tables ZOLD1 (10 records), ZOLD2 (20 records) and, where asked, the empty ZOLD3 in the old persistence. */
  private void oldPersistenceTables(boolean empty) throws Exception {
    createSqlUser(dir);
    script(dir, "CREATE COLUMN TABLE SAPABAP1.ZOLD1(ID INTEGER)", "CREATE COLUMN TABLE SAPABAP1.ZOLD2(ID INTEGER)",
        "CREATE COLUMN TABLE SAPABAP1.ZOLD3(ID INTEGER)",
        "INSERT INTO SYS.M_CS_TABLES(SCHEMA_NAME, TABLE_NAME, RECORD_COUNT) VALUES ('SAPABAP1', 'ZOLD1', 10), "
            + "('SAPABAP1', 'ZOLD2', 20)" + (empty ? ", ('SAPABAP1', 'ZOLD3', 0)" : ""),
        "INSERT INTO SYS.M_CS_COLUMNS_PERSISTENCE VALUES ('SAPABAP1', 'ZOLD1', 'ID', 'VIRTUAL_FILE'), "
            + "('SAPABAP1', 'ZOLD2', 'ID', 'VIRTUAL_PAGED')" + (empty ? ", ('SAPABAP1', 'ZOLD3', 'ID', 'VIRTUAL_FILE')" : ""));
  }

  /** 512 MB in the delta of ZDELTA are 3 % of the allocation limit: enough to merge; 1 MB in ZSMALL is not. */
  @Test
  void mergeDeltaMergesTheTablesWithABigDelta() throws Exception {
    createSqlUser(dir);
    script(dir, "CREATE COLUMN TABLE SAPABAP1.ZDELTA(ID INTEGER)", "CREATE COLUMN TABLE SAPABAP1.ZSMALL(ID INTEGER)",
        "INSERT INTO SYS.M_CS_TABLES(SCHEMA_NAME, TABLE_NAME, MEMORY_SIZE_IN_DELTA) VALUES ('SAPABAP1', 'ZDELTA', 536870912), "
            + "('SAPABAP1', 'ZSMALL', 1048576)");

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=MERGE_DELTA"));

    assertEquals("ZDELTA=0,ZSMALL=1048576", value(dir, "SELECT LISTAGG(TABLE_NAME || '=' || MEMORY_SIZE_IN_DELTA, ',') "
        + "WITHIN GROUP (ORDER BY TABLE_NAME) FROM SYS.M_CS_TABLES"));
  }

  /** Seven tables with 250 to 550 MB in delta are more than the host's 4 merge tokens: all are merged. */
  @Test
  void mergeDeltaMergesMoreTablesThanItHasMergeTokens() throws Exception {
    createSqlUser(dir);
    script(dir, "CREATE COLUMN TABLE SAPABAP1.ZBIG1(ID INTEGER)", "CREATE COLUMN TABLE SAPABAP1.ZBIG2(ID INTEGER)",
        "CREATE COLUMN TABLE SAPABAP1.ZBIG3(ID INTEGER)", "CREATE COLUMN TABLE SAPABAP1.ZBIG4(ID INTEGER)",
        "CREATE COLUMN TABLE SAPABAP1.ZBIG5(ID INTEGER)", "CREATE COLUMN TABLE SAPABAP1.ZBIG6(ID INTEGER)",
        "CREATE COLUMN TABLE SAPABAP1.ZBIG7(ID INTEGER)", "INSERT INTO SYS.M_CS_TABLES(SCHEMA_NAME, TABLE_NAME, "
            + "MEMORY_SIZE_IN_DELTA) SELECT 'SAPABAP1', 'ZBIG' || X, (200 + 50 * X) * 1048576 FROM SYSTEM_RANGE(1, 7)");

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=MERGE_DELTA"));

    assertEquals("0", value(dir, "SELECT SUM(MEMORY_SIZE_IN_DELTA) FROM SYS.M_CS_TABLES"));
  }

  /** Without column tables there is no delta to sum, and nothing to merge. */
  @Test
  void mergeDeltaWithoutColumnTablesMergesNothing() throws Exception {
    createSqlUser(dir);

    assertEquals(List.of(), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=MERGE_DELTA")));
  }

  /**
   * After the upgrade from 2.00.037 to 2.00.045 the paged table ZPAGE1 is loaded once; ZPAGE2, replayed after
   * the upgrade, is not.
   */
  @Test
  void sanityLogicalMigrationLoadsThePagedTablesNotReplayedSinceTheUpgrade() throws Exception {
    StandinDatabase.landscape(dir, "version=2.00.045.00.1575639312");
    createSqlUser(dir);
    script(dir, "CREATE COLUMN TABLE SAPABAP1.ZPAGE1(ID INTEGER)", "CREATE COLUMN TABLE SAPABAP1.ZPAGE2(ID INTEGER)",
        "INSERT INTO SYS.M_DATABASE_HISTORY VALUES ('2.00.037.00.1552000000', TIMESTAMP '2020-01-01 00:00:00')",
        "INSERT INTO SYS.M_CS_TABLES(SCHEMA_NAME, TABLE_NAME, LOAD_UNIT, LAST_REPLAY_LOG_TIME) VALUES "
            + "('SAPABAP1', 'ZPAGE1', 'PAGE', NULL), ('SAPABAP1', 'ZPAGE2', 'PAGE', DATEADD(DAY, 1, CURRENT_TIMESTAMP))");

    HdbCmd.Result result = HdbCmd.runOk(dir, StandinDatabase.tenant(asSqlUser("HDB_CMD_CLAZZ_NAME=SANITY_LOGICAL_MIGRATION_PAGED_TABLES")));

    assertTrue(result.log().contains("Run SQL command: select count(*) from \"ZPAGE1\""), result.log());
    assertFalse(result.log().contains("\"ZPAGE2\""), result.log());
  }

  @Test
  void sanityMergeOldPersistenceTablesWritesTheScriptThenRebuildsTheTables() throws Exception {
    oldPersistenceTables(false);

    assertEquals(List.of("false"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=SANITY_MERGE_OLD_PERSISTENCE_TABLES", "ADD_OPTIONS=CHECK")));
    assertEquals(List.of("SELECT COUNT(*) FROM \"ZOLD1\";", "MERGE DELTA OF \"ZOLD1\" FORCE REBUILD;", "SELECT COUNT(*) FROM \"ZOLD2\";",
        "MERGE DELTA OF \"ZOLD2\" FORCE REBUILD;"), Files.readAllLines(new File(dir, "oldPersistenceTables.sql").toPath()));
    assertEquals("ZOLD1=VIRTUAL_FILE,ZOLD2=VIRTUAL_PAGED", value(dir, PERSISTENCE));

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=SANITY_MERGE_OLD_PERSISTENCE_TABLES", "ADD_OPTIONS=parprocs=2")));
    assertEquals("ZOLD1=PAGED,ZOLD2=PAGED", value(dir, PERSISTENCE));
  }

  /** A merge that fails in one of the two jobs fails the run, as it does without parallel jobs. */
  @Test
  void sanityMergeOldPersistenceTablesFailsWhenAParallelMergeFails() throws Exception {
    oldPersistenceTables(false);
    script(dir, "DROP TABLE SAPABAP1.ZOLD2");

    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant(asSqlUser("HDB_CMD_CLAZZ_NAME=SANITY_MERGE_OLD_PERSISTENCE_TABLES",
        "ADD_OPTIONS=parprocs=2")));
    assertEquals(1, result.exitCode(), result.lines() + result.log());
  }

  /** The empty table is migrated at once, also with CHECK; the others with two jobs once CHECK is gone. */
  @Test
  void nseOldPersistenceMigratesEmptyTablesAtOnceAndTheOthersInParallel() throws Exception {
    oldPersistenceTables(true);

    assertEquals(List.of("false"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=NSE_OLD_PERSISTENCE", "ADD_OPTIONS=CHECK")));
    assertEquals(List.of("-- migrate table ZOLD1 with 10 records.", "SELECT COUNT(*) FROM \"ZOLD1\";",
        "MERGE DELTA OF \"ZOLD1\" FORCE REBUILD;", "UNLOAD \"ZOLD1\";", "-- migrate table ZOLD2 with 20 records.",
        "SELECT COUNT(*) FROM \"ZOLD2\";", "MERGE DELTA OF \"ZOLD2\" FORCE REBUILD;", "UNLOAD \"ZOLD2\";"),
        Files.readAllLines(new File(dir, "oldPersistenceTables.sql").toPath()));
    assertEquals("ZOLD1=VIRTUAL_FILE,ZOLD2=VIRTUAL_PAGED,ZOLD3=PAGED", value(dir, PERSISTENCE));

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=NSE_OLD_PERSISTENCE", "ADD_OPTIONS=parprocs=2")));
    assertEquals("ZOLD1=PAGED,ZOLD2=PAGED,ZOLD3=PAGED", value(dir, PERSISTENCE));
  }

  /** A table made before the first install of revision 2.00.010 has no persistence rows until it is rebuilt. */
  @Test
  void nseOldPersistenceMigratesATableFromBeforeRevision10Once() throws Exception {
    createSqlUser(dir);
    script(dir, "CREATE COLUMN TABLE SAPABAP1.ZPRE(ID INTEGER)",
        "INSERT INTO SYS.M_DATABASE_HISTORY VALUES ('1.00.122.00.1470000000', TIMESTAMP '2017-01-01 00:00:00')",
        "INSERT INTO SYS.M_CS_TABLES(SCHEMA_NAME, TABLE_NAME, RECORD_COUNT, CREATE_TIME) VALUES "
            + "('SAPABAP1', 'ZPRE', 10, TIMESTAMP '2018-01-01 00:00:00')");

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=NSE_OLD_PERSISTENCE", "ADD_OPTIONS=parprocs=1")));
    assertEquals("ZPRE=PAGED", value(dir, PERSISTENCE));
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=NSE_OLD_PERSISTENCE", "ADD_OPTIONS=CHECK")));
  }

  @Test
  void nseOldPersistenceSwitchedOffInTheMemoryFileDoesNothing() throws Exception {
    oldPersistenceTables(false);
    Files.writeString(new File(dir, "HdbsllibMem.txt").toPath(), "[NSE]no\n", StandardOpenOption.CREATE,
        StandardOpenOption.APPEND);

    assertEquals(List.of(), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=NSE_OLD_PERSISTENCE")));
    assertEquals("ZOLD1=VIRTUAL_FILE,ZOLD2=VIRTUAL_PAGED", value(dir, PERSISTENCE));
  }
}
