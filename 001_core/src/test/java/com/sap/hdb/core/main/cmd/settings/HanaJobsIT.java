/*
 * Each test runs commands against the tenant through StandinDatabase.run. It then reads the
 * collector status with COLLECTOR, the ini values with parameters(dir), or the lines of
 * HdbsllibMem.txt through memory(). The disabling commands save the previous state there as a
 * [key]value line, which the matching enable reads back. For that reason disable always runs
 * before enable within a test. The one-shot calls are checked through SYS.ACCEPTED_STATEMENTS, the
 * table they change, or the lines they print.
 */
package com.sap.hdb.core.main.cmd.settings;

import static com.sap.hdb.core.main.cmd.StandinDatabase.parameters;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.script;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The background jobs of the database that maintenance switches off and on again
 * (DISABLE/ENABLE_TABLE_CONSISTENCY_CHECKS, DISABLE_DATA_STATISTICS_ADVISER_CACHE, DISABLE_HANA_JOBS)
 * and the one-shot maintenance calls (RECLAIM_LOG, RECLAIM_DATA, REBUILD_REMOTE_DEPENDENCY,
 * HDBCONS_SHRINK, HANA_SANITY_CHECKS, SANITY_REMOVE_LEGACY_CALC_SCENARIOS) against the stand-in
 * database server, whose consistency check collector is active.
 */
class HanaJobsIT {

  /**
   * Reads the status of the COLLECTOR row, for example Active or Inactive.
   */
  private static final String COLLECTOR = "SELECT STATUS FROM SYS.TABLE_CONSISTENCY_SCHEDULE WHERE NAME = 'COLLECTOR'";

  @TempDir
  File dir;

  /**
   * Returns every line of the memory file. Files.readAllLines throws NoSuchFileException if the
   * file was never written.
   */
  private List<String> memory() throws Exception {
    return Files.readAllLines(new File(dir, "HdbsllibMem.txt").toPath());
  }

  @Test
  void tableConsistencyChecksAreDisabledAndTheSavedScheduleRestored() throws Exception {
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_TABLE_CONSISTENCY_CHECKS"));
    assertEquals("Inactive", value(dir, COLLECTOR));
    // The saved line holds the status before the disable: Active under
    // Collector_Global_Table_Consistency.
    assertEquals(List.of("[Collector_Global_Table_Consistency]Active"), memory());

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=ENABLE_TABLE_CONSISTENCY_CHECKS"));
    assertEquals("Active", value(dir, COLLECTOR));
    // After the enable the file still exists but holds no lines.
    assertEquals(List.of(), memory());
  }

  @Test
  void dataStatisticsAdviserCacheIsUnsetAndRestored() throws Exception {
    // Persistent true sets the value without a restore entry, so the disable below has a real
    // value to save.
    run(dir, "HDB_CMD_CLAZZ_NAME=SET_DATABASE_PARAMETER", "XML_PARAMETERS=<Parameters><Parameter>"
        + "<ConfigurationFile>indexserver.ini</ConfigurationFile><Section>cache</Section>"
        + "<ParameterName>datastatisticsadviser</ParameterName><ParameterValue>true</ParameterValue>"
        + "<Persistent>true</Persistent></Parameter></Parameters>");

    run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_DATA_STATISTICS_ADVISER_CACHE", "ADD_OPTIONS=disable");
    // Map.of() means that no parameter remains set after the disable.
    assertEquals(Map.of(), parameters(dir));
    // The old value true is saved under the key datastatisticsadviser.
    assertEquals(List.of("[datastatisticsadviser]true"), memory());

    run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_DATA_STATISTICS_ADVISER_CACHE", "ADD_OPTIONS=enable");
    // The enable writes the saved true back to the same key.
    assertEquals(Map.of("indexserver.ini/cache/datastatisticsadviser", "true"), parameters(dir));
  }

  @Test
  void disableHanaJobsStopsTheCollectorUntilTheyAreEnabled() throws Exception {
    // Each option prints two lines, and both must be true.
    assertEquals(List.of("true", "true"), run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_HANA_JOBS", "ADD_OPTIONS=disable"));
    assertEquals("Inactive", value(dir, COLLECTOR));

    assertEquals(List.of("true", "true"), run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_HANA_JOBS", "ADD_OPTIONS=enable"));
    assertEquals("Active", value(dir, COLLECTOR));
  }

  @Test
  void reclaimLogDataAndRemoteDependenciesReachTheDatabase() throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=RECLAIM_LOG");
    run(dir, "HDB_CMD_CLAZZ_NAME=RECLAIM_DATA");
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=REBUILD_REMOTE_DEPENDENCY"));

    // LISTAGG ordered by statement time gives the three statements in the order the commands ran
    // them.
    assertEquals("ALTER SYSTEM RECLAIM LOG;ALTER SYSTEM RECLAIM DATAVOLUME 120 DEFRAGMENT;"
        + "CALL CHECK_CATALOG('REBUILD_REMOTE_DEPENDENCY',null,null,null)",
        value(dir, "SELECT LISTAGG(STATEMENT_STRING, ';') WITHIN GROUP (ORDER BY STATEMENT_TIME) FROM SYS.ACCEPTED_STATEMENTS"));
  }

  /** A quarter of the 16 GB allocation limit is shrunk on the indexserver of the tenant. */
  @Test
  void hdbconsShrinkShrinksTheIndexserver() throws Exception {
    // percentage=0.25 of the 16 GB limit, 17179869184 bytes, gives 17179869184 × 0.25 = 4294967296
    // bytes to shrink.
    List<String> lines = run(dir, "HDB_CMD_CLAZZ_NAME=HDBCONS_SHRINK", "ADD_OPTIONS=percentage=0.25");

    // The first line is 0, the second describes the shrink on port 30003.
    assertEquals("0", lines.get(0));
    assertEquals("shrinking resource container of hdbhost:30003 by 4294967296 bytes", lines.get(1));
  }

  @Test
  void hdbconsShrinkDoesNothingWhileResmanShrinkIsOff() throws Exception {
    // With resman_shrink=no passed in the map, the command prints only resman_shrink off and does
    // not shrink.
    assertEquals(List.of("resman_shrink off"), run(dir, Map.of("resman_shrink", "no"), "HDB_CMD_CLAZZ_NAME=HDBCONS_SHRINK"));
  }

  @Test
  void hanaSanityChecksClearTheLegacyCalculationScenarios() throws Exception {
    // One legacy scenario with FALSE in its fourth column. No other scenario refers to it, so the
    // sanity check may clear it.
    script(dir, "INSERT INTO SYS.M_CE_CALCSCENARIOS VALUES ('SAPABAP1', '_SYS_SS_CE_150123_1', 'STORED PROCEDURE', 'FALSE', "
        + "'{\"name\":\"_SYS_SS_CE_150123_1\"}')");

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=HANA_SANITY_CHECKS"));

    assertEquals("0", value(dir, "SELECT COUNT(*) FROM SYS.M_CE_CALCSCENARIOS"));
  }

  /** A persistent scenario of a calculation view that uses a legacy one makes the clear unsafe. */
  @Test
  void sanityRemoveLegacyCalcScenariosKeepsThemWhenAViewUsesThem() throws Exception {
    // The second row is ZCALC, a calculation view with TRUE in its fourth column, whose definition
    // names the legacy scenario as its source.
    script(dir, "INSERT INTO SYS.M_CE_CALCSCENARIOS VALUES ('SAPABAP1', '_SYS_SS_CE_150123_1', 'STORED PROCEDURE', 'FALSE', "
        + "'{\"name\":\"_SYS_SS_CE_150123_1\"}')", "INSERT INTO SYS.M_CE_CALCSCENARIOS VALUES ('SAPABAP1', 'ZCALC', "
        + "'CALCULATION VIEW', 'TRUE', '{\"source\":\"_SYS_SS_CE_150123_1\"}')");

    run(dir, "HDB_CMD_CLAZZ_NAME=SANITY_REMOVE_LEGACY_CALC_SCENARIOS");

    // Both rows remain, so the legacy scenario was not cleared.
    assertEquals("2", value(dir, "SELECT COUNT(*) FROM SYS.M_CE_CALCSCENARIOS"));
  }
}
