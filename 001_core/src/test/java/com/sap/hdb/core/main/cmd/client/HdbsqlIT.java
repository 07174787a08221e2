package com.sap.hdb.core.main.cmd.client;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SQL_USER;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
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

  @Test
  void theUserOfTheKeyGrantsOnItsSchemaThroughHdbsql() throws Exception {
    createSqlUser(dir);
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_USERSTORE", "CLIENT_SOFTWARE_PATH=" + UserStoreIT.CLIENT, "USERSTORE_ENV=localhost:30015",
        SQL_USER[0], SQL_USER[1]);
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_ABAP_ROLES", SQL_USER[0]);
    String[] byKey = StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=ADD_SQL_PRIVILEGES_TO_ABAP_ROLES", "USE_HDBUSERSTORE_KEY=true",
        "CLIENT_SOFTWARE_PATH=" + UserStoreIT.CLIENT);

    HdbCmd.Result first = HdbCmd.runOk(dir, byKey);
    assertTrue(first.log().contains(GRANT), first.log());

    // the grants are in the database now: a second run finds nothing missing
    HdbCmd.Result second = HdbCmd.runOk(dir, byKey);
    assertFalse(second.log().contains(GRANT), second.log());
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", "USE_HDBUSERSTORE_KEY=true",
        "CLIENT_SOFTWARE_PATH=" + UserStoreIT.CLIENT));
  }
}
