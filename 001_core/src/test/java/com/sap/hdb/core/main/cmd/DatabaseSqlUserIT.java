package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CREATE_DATABASE_SQL_USER, DOES_DATABASE_SQL_USER_EXIST and DROP_DATABASE_SQL_USER against the stand-in database server. */
class DatabaseSqlUserIT {

  @TempDir
  File dir;

  @Test
  void aCreatedUserExistsUntilItIsDropped() throws Exception {
    String user = "DATABASE_SQL_USER_NAME=SAPABAP1";

    HdbCmd.Result create = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", user,
        "DATABASE_SQL_USER_PASSWORD=Abap1234"));
    assertEquals(0, create.exitCode(), create.stderr() + create.log());
    assertEquals(List.of("true"), HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", user)).lines());

    HdbCmd.Result drop = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=DROP_DATABASE_SQL_USER", user));
    assertEquals(0, drop.exitCode(), drop.stderr() + drop.log());
    assertEquals(List.of("false"), HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST", user)).lines());
  }
}
