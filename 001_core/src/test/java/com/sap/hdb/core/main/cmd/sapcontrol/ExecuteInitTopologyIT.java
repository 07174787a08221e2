package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EXECUTE_INIT_TOPOLOGY stops the instance, runs hdbnsutil -initTopology (which makes the databases
 * of the stand-in database server anew, SYSTEM with the landscape's initial password), starts the
 * instance and gives SYSTEM the password it was called with.
 */
class ExecuteInitTopologyIT {

  @TempDir
  File dir;

  @Test
  void theNewTopologyHasTheGivenSystemPassword() throws Exception {
    String password = "DATABASE_SYSTEM_USER_PASSWORD=Topology1";
    StandinDatabase.createSqlUser(dir);
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, StandinDatabase.tenantAs("HDB_CMD_CLAZZ_NAME=EXECUTE_INIT_TOPOLOGY",
          password));

      assertEquals(List.of("true", "SUCCESS"), result.lines(), result.stderr() + result.log());
      assertFalse(sapControl.state("processes").contains("GRAY"), sapControl.state("processes"));
    }
    HdbCmd.Result user = HdbCmd.run(dir, StandinDatabase.tenantAs("HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", password,
        "DATABASE_SQL_USER_NAME=SAPABAP1"));
    assertEquals(List.of("false"), user.lines(), user.stderr() + user.log());
  }
}
