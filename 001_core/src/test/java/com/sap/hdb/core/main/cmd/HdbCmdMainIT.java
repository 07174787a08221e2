/*
 * Exercises HdbCmdMain itself, started by HdbCmd in a separate JVM. It covers the three ways
 * arguments arrive: as NAME=value arguments, as stdin lines when there are no arguments, or merged
 * from stdin with READ_FROM_STDIN. It also covers how malformed or unknown names fail and how the
 * result file, stderr, log and exit code show each outcome. IS_VALID_SCHEMA_NAME is used because
 * it runs without any connection arguments.
 */
package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
    // The command name is matched whatever its spelling: lower case with underscores here,
    // CamelCase below and upper case in the stdin tests.
    HdbCmd.Result valid = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=is_valid_schema_name", "SCHEMA_NAME=SAPABAP1");

    assertEquals(0, valid.exitCode(), valid.stderr());
    assertEquals(List.of("true"), valid.lines());
    assertTrue(valid.log().contains("Version of com.sap.hdb.core.jar | Changelist: 1"), valid.log());

    HdbCmd.Result reserved = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IsValidSchemaName", "SCHEMA_NAME=SYS");

    // SYS is rejected, and a second line follows the false; the test counts that line but does not
    // read it.
    assertEquals("false", reserved.lines().get(0));
    assertEquals(2, reserved.lines().size());
  }

  @Test
  void anUnknownCommandEndsWithExitCodeOneAndOneLineOnStderr() throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=NO_SUCH_COMMAND");

    assertEquals(1, result.exitCode());
    // The failure reaches stderr as exactly one line rather than as a multi-line trace.
    assertEquals(1, result.stderr().lines().count(), result.stderr());
  }

  @Test
  void withoutArgumentsEachLineOfStdinIsOneArgument() throws Exception {
    // There are no arguments at all, so HdbCmdMain takes each stdin line as one NAME=value
    // argument.
    HdbCmd.Result result = HdbCmd.runWithStdin(dir, "HDB_CMD_CLAZZ_NAME=IS_VALID_SCHEMA_NAME\nSCHEMA_NAME=SAPABAP1\n");

    assertEquals(0, result.exitCode(), result.stderr());
    assertEquals(List.of("true"), result.lines());
  }

  @Test
  void readFromStdinMergesItsLinesOverTheArgumentsAndAnEmptyValueRemovesTheKey() throws Exception {
    // The stdin line SCHEMA_NAME=SAPABAP1 overrides the argument SYS, which is why the answer is
    // true. RESULT_FILE_NAME with a blank value removes the key, so the result goes to the default
    // HdbStdout.txt that HdbCmd reads, and other.txt is never written.
    HdbCmd.Result result = HdbCmd.runWithStdin(dir, "SCHEMA_NAME=SAPABAP1\nRESULT_FILE_NAME= \n",
        "HDB_CMD_CLAZZ_NAME=IS_VALID_SCHEMA_NAME", "SCHEMA_NAME=SYS", "RESULT_FILE_NAME=other.txt", "READ_FROM_STDIN=true");

    assertEquals(0, result.exitCode(), result.stderr());
    assertEquals(List.of("true"), result.lines());
    assertFalse(new File(dir, "other.txt").exists());
  }

  @Test
  void aMalformedOrUnknownArgumentEndsWithExitCodeOne() throws Exception {
    // SCHEMA_NAME without an equals sign fails the format check; the misspelt SCHEMA_NAM below
    // fails conversion instead.
    HdbCmd.Result malformed = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_VALID_SCHEMA_NAME", "SCHEMA_NAME");

    assertEquals(1, malformed.exitCode());
    assertTrue(malformed.stderr().contains("SCHEMA_NAME, Wrong format."), malformed.stderr());

    HdbCmd.Result unknown = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_VALID_SCHEMA_NAME", "SCHEMA_NAM=SAPABAP1");

    assertEquals(1, unknown.exitCode());
    assertTrue(unknown.stderr().contains("SCHEMA_NAM, error during conversion"), unknown.stderr());
    // The unknown name ends the run before any result file is written, so no lines come back.
    assertEquals(List.of(), unknown.lines());
  }

  /** GET_INTERACTIVE_CLAZZES, the command that INTERACTIVE_STDIN runs when none is named. */
  @Test
  void interactiveStdinWithoutACommandListsTheCommandsThatPrompt() throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, "INTERACTIVE_STDIN=true");

    assertEquals(0, result.exitCode(), result.stderr());
    // Each of the nine lines is a ready HDB_CMD_CLAZZ_NAME argument for a command that prompts.
    assertEquals(9, result.lines().size(), result.lines().toString());
    assertTrue(result.lines().contains("HDB_CMD_CLAZZ_NAME=GET_DEFAULT_DATABASE_PARAMETERS"), result.lines().toString());
    assertTrue(result.lines().contains("HDB_CMD_CLAZZ_NAME=SET_DATABASE_PARAMETER"), result.lines().toString());

    // Naming IS_VALID_SCHEMA_NAME together with INTERACTIVE_STDIN ends with exit code 1 instead.
    assertEquals(1, HdbCmd.run(dir, "INTERACTIVE_STDIN=true", "HDB_CMD_CLAZZ_NAME=IS_VALID_SCHEMA_NAME").exitCode());
  }
}
