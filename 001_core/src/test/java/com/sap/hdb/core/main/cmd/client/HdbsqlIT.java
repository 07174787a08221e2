package com.sap.hdb.core.main.cmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * USE_HDBUSERSTORE_KEY: the SQL user is the user of a key, and its SQL runs through the stand-in
 * stubs/hdbclient/hdbsql against the stand-in database server.
 */
class HdbsqlIT {

  private static final String GRANT = "hdbsql -U DEFAULT -a -C GRANT SELECT ON SCHEMA SAPABAP1 TO ABAP_READ";

  @TempDir
  File dir;

  private HdbCmd.Result run(String... args) throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant(args));
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result;
  }

  @Test
  void theUserOfTheKeyGrantsOnItsSchemaThroughHdbsql() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234");
    run("HDB_CMD_CLAZZ_NAME=CREATE_USERSTORE", "CLIENT_SOFTWARE_PATH=" + UserStoreIT.CLIENT, "USERSTORE_ENV=localhost:30015",
        "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234");
    run("HDB_CMD_CLAZZ_NAME=CREATE_ABAP_ROLES", "DATABASE_SQL_USER_NAME=SAPABAP1");
    String[] byKey = { "HDB_CMD_CLAZZ_NAME=ADD_SQL_PRIVILEGES_TO_ABAP_ROLES", "USE_HDBUSERSTORE_KEY=true",
        "CLIENT_SOFTWARE_PATH=" + UserStoreIT.CLIENT };

    HdbCmd.Result first = run(byKey);
    assertTrue(first.log().contains(GRANT), first.log());

    // the grants are in the database now: a second run finds nothing missing
    HdbCmd.Result second = run(byKey);
    assertFalse(second.log().contains(GRANT), second.log());
    assertEquals(List.of("true"), run("HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", "USE_HDBUSERSTORE_KEY=true",
        "CLIENT_SOFTWARE_PATH=" + UserStoreIT.CLIENT).lines());
  }
}
