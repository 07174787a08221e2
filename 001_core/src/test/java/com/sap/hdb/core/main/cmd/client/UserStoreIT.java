/*
 * Drives the hdbuserstore commands of HdbCmdMain, mostly with CLIENT_SOFTWARE_PATH pointing at the
 * client directory of stubs/. A key created by one run is seen by the next run in the same working
 * directory. lines() requires exit code 0, so the tests on failure and on the PATH lookup call
 * HdbCmd.run directly.
 */
package com.sap.hdb.core.main.cmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CREATE_USERSTORE, DOES_USERSTORE_EXIST, DELETE_USERSTORE and
 * DOES_USERSTORE_SUPPORTS_TENANT_AWARE_SYNTAX with the stand-in stubs/hdbclient/hdbuserstore.
 */
class UserStoreIT {

  /**
   * Package-private, so that HdbsqlIT can point CLIENT_SOFTWARE_PATH at the same directory.
   */
  static final File CLIENT = new File(HdbCmd.ROOT, "stubs/hdbclient");
  private static final String CLIENT_SOFTWARE_PATH = "CLIENT_SOFTWARE_PATH=" + CLIENT;

  @TempDir
  File dir;

  private List<String> lines(String... args) throws Exception {
    return HdbCmd.runOk(dir, args).lines();
  }

  @Test
  void aCreatedKeyExistsUntilItIsDeleted() throws Exception {
    // No USERSTORE_KEY_NAME is given, yet the check below finds the key under DEFAULT.
    lines("HDB_CMD_CLAZZ_NAME=CREATE_USERSTORE", CLIENT_SOFTWARE_PATH, "USERSTORE_ENV=localhost:30015",
        "DATABASE_SYSTEM_USER_PASSWORD=Manager1");
    assertEquals(List.of("true"), lines("HDB_CMD_CLAZZ_NAME=DOES_USERSTORE_EXIST", CLIENT_SOFTWARE_PATH, "USERSTORE_KEY_NAME=DEFAULT"));

    // DELETE_USERSTORE also gets no key name and removes the key DEFAULT.
    lines("HDB_CMD_CLAZZ_NAME=DELETE_USERSTORE", CLIENT_SOFTWARE_PATH);

    assertEquals(List.of("false"), lines("HDB_CMD_CLAZZ_NAME=DOES_USERSTORE_EXIST", CLIENT_SOFTWARE_PATH, "USERSTORE_KEY_NAME=DEFAULT"));
  }

  @Test
  void hdbuserstoreIsFoundOnThePath() throws Exception {
    // There is no CLIENT_SOFTWARE_PATH here, so hdbuserstore must be found through the child's
    // PATH, which puts the client directory first.
    HdbCmd.Result result = HdbCmd.run(dir, Map.of("PATH", CLIENT + File.pathSeparator + System.getenv("PATH")),
        "HDB_CMD_CLAZZ_NAME=DOES_USERSTORE_SUPPORTS_TENANT_AWARE_SYNTAX");

    assertEquals(List.of("true"), result.lines(), result.stderr() + result.log());
  }

  @Test
  void aKeyThatHdbuserstoreRefusesFailsTheCommand() throws Exception {
    // USERSTORE_ENV has no port here, and the key is refused; that refusal ends the command with
    // exit code 1.
    HdbCmd.Result result = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_USERSTORE", CLIENT_SOFTWARE_PATH, "USERSTORE_ENV=localhost",
        "DATABASE_SYSTEM_USER_PASSWORD=Manager1");

    assertEquals(1, result.exitCode(), result.log());
  }

  @Test
  void theKeyOfAnotherOperatingSystemUserIsDeletedThroughSu() throws Exception {
    // The key belongs to OS_USER_NAME and is reached through su, which needs no password only for
    // root; for other users the test is skipped rather than failed.
    assumeTrue("root".equals(System.getProperty("user.name")), "su without a password needs root");
    // The same three arguments go to creation, deletion and the check, so all three address root's
    // key DEFAULT_TARGET.
    String[] key = { CLIENT_SOFTWARE_PATH, "USERSTORE_KEY_NAME=DEFAULT_TARGET", "OS_USER_NAME=root" };
    lines("HDB_CMD_CLAZZ_NAME=CREATE_USERSTORE", key[0], key[1], key[2], "USERSTORE_ENV=localhost:30015",
        "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234");

    lines("HDB_CMD_CLAZZ_NAME=DELETE_USERSTORE", key[0], key[1], key[2]);

    assertEquals(List.of("false"), lines("HDB_CMD_CLAZZ_NAME=DOES_USERSTORE_EXIST", key[0], key[1], key[2]));
  }
}
