package com.sap.hdb.core.main.cmd;

import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CREATE_DATABASE_SQL_USER, DOES_DATABASE_SQL_USER_EXIST and DROP_DATABASE_SQL_USER against the stand-in database server. */
class DatabaseSqlUserIT {

  @TempDir
  File dir;

  /** The name is that of the user in any case, also where its password is checked against the user's policy. */
  @Test
  void aCreatedUserExistsUntilItIsDropped() throws Exception {
    String user = StandinDatabase.SQL_USER[0];

    createSqlUser(dir);
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", user));
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST",
        "DATABASE_SQL_USER_NAME=sapabap1", StandinDatabase.SQL_USER[1]));

    run(dir, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_SQL_USER", user);
    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", user));
  }
}
