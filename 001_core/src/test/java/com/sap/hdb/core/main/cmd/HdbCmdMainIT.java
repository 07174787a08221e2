package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The runner itself: arguments, result file, log and exit code. */
class HdbCmdMainIT {

  @TempDir
  File dir;

  @Test
  void isValidSchemaNameWritesItsAnswerAndLogs() throws Exception {
    HdbCmd.Result valid = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=is_valid_schema_name", "SCHEMA_NAME=SAPABAP1");

    assertEquals(0, valid.exitCode(), valid.stderr());
    assertEquals(List.of("true"), valid.lines());
    assertTrue(valid.log().contains("Version of com.sap.hdb.core.jar | Changelist: 1"), valid.log());

    HdbCmd.Result reserved = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IsValidSchemaName", "SCHEMA_NAME=SYS");

    assertEquals("false", reserved.lines().get(0));
    assertEquals(2, reserved.lines().size());
  }

  @Test
  void anUnknownCommandEndsWithExitCodeOneAndOneLineOnStderr() throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=NO_SUCH_COMMAND");

    assertEquals(1, result.exitCode());
    assertEquals(1, result.stderr().lines().count(), result.stderr());
  }
}
