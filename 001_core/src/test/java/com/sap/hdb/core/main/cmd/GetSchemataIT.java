/*
 * Runs GET_SCHEMATA on the tenant and checks that SYS and SYSTEM are among the result lines.
 */
package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GET_SCHEMATA against the stand-in database server. */
class GetSchemataIT {

  @TempDir
  File dir;

  @Test
  void listsTheSchemasOfTheTenant() throws Exception {
    HdbCmd.Result result = HdbCmd.runOk(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=GET_SCHEMATA"));

    // containsAll rather than equals, so further schemas on the server do not fail the test.
    assertTrue(result.lines().containsAll(List.of("SYS", "SYSTEM")), result.lines() + result.log());
  }
}
