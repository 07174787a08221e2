/*
 * Reads CHECK_LOG_MODE before and after SET_LOG_MODE_OVERWRITE. All three runs share one working
 * directory, so the server state kept under hdbstub carries the change into the last run.
 */
package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SET_LOG_MODE_OVERWRITE and CHECK_LOG_MODE against the stand-in database server, whose tenant has one full backup. */
class LogModeIT {

  @TempDir
  File dir;

  @Test
  void overwriteIsSetAndThenReported() throws Exception {
    assertEquals(List.of("normal"), HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=CHECK_LOG_MODE")).lines());

    HdbCmd.Result set = HdbCmd.runOk(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=SET_LOG_MODE_OVERWRITE"));
    // The setting command writes its outcome and then the new mode.
    assertEquals(List.of("ARCHIVING_DISABLED_SUCCESSFULLY", "overwrite"), set.lines());

    assertEquals(List.of("overwrite"), HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=CHECK_LOG_MODE")).lines());
  }
}
