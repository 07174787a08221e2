/*
 * Each test starts from a fresh temporary directory, prepares the database by SQL or by a setup
 * command, runs one command through HdbCmd and checks the lines it prints. Where a command reports
 * success, its first line is true or false. The tenant, tenantAs and systemDatabase helpers choose
 * which database the command reaches and which user logs on. The last check of the first test
 * shows that a run without them sees a different password policy.
 */
package com.sap.hdb.core.main.cmd.security;

import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * IS_VALID_PASSWORD, GET_MINIMAL_PASSWORD_LENGTH, GET_PASSWORD_LAYOUT, SET_DATABASE_SYSTEM_USER_PASSWORD,
 * SET_DATABASE_USER_PASSWORD and GET_DATABASE_USERS against the stand-in database server, whose password policy is
 * length 8, layout A1a.
 */
class PasswordIT {

  @TempDir
  File dir;

  @Test
  void theMinimalLengthOfTheDatabaseDecidesWhenItsSystemPasswordIsGiven() throws Exception {
    // The minimal length is raised on the SYSTEM layer of indexserver.ini. The 9-character
    // Abcdefg12 meets the length 8 of the policy but fails the new length 10.
    sql(dir, "ALTER SYSTEM ALTER CONFIGURATION ('indexserver.ini', 'SYSTEM') SET ('password policy', 'minimal_password_length') = '10'");

    assertEquals(List.of("true", "10"), HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=GET_MINIMAL_PASSWORD_LENGTH")).lines());

    List<String> database = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=IS_VALID_PASSWORD",
        "DATABASE_SQL_USER_PASSWORD=Abcdefg12")).lines();
    assertEquals("false", database.get(0));
    assertTrue(database.get(1).startsWith("The password is invalid: "), database.toString());
    assertTrue(database.get(1).contains("minimum length is 10"), database.toString());

    // Without the tenant helper the same 9-character password is valid, so the raised length binds
    // only the database where it was set.
    assertEquals(List.of("true"), HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_VALID_PASSWORD", "DATABASE_SQL_USER_PASSWORD=Abcdefg12").lines());
  }

  @Test
  void theSystemDatabaseHasThePasswordPolicyOfItsNameserver() throws Exception {
    assertEquals(List.of("true", "8"), HdbCmd.run(dir, StandinDatabase.systemDatabase("HDB_CMD_CLAZZ_NAME=GET_MINIMAL_PASSWORD_LENGTH"))
        .lines());
    assertEquals(List.of("true", "A1a"), HdbCmd.run(dir, StandinDatabase.systemDatabase("HDB_CMD_CLAZZ_NAME=GET_PASSWORD_LAYOUT")).lines());
  }

  @Test
  void theNewSystemPasswordLogsOn() throws Exception {
    // The new password is set first and then used as the logon password of tenantAs. A layout
    // answer of true proves that the logon with Tenant02 worked.
    StandinDatabase.run(dir, "HDB_CMD_CLAZZ_NAME=SET_DATABASE_SYSTEM_USER_PASSWORD", "DATABASE_SYSTEM_USER_NEW_PASSWORD=Tenant02");

    HdbCmd.Result layout = HdbCmd.run(dir, StandinDatabase.tenantAs("HDB_CMD_CLAZZ_NAME=GET_PASSWORD_LAYOUT",
        "DATABASE_SYSTEM_USER_PASSWORD=Tenant02"));
    // The message carries stderr and the log, so a failed logon shows its reason.
    assertEquals(List.of("true", "A1a"), layout.lines(), layout.stderr() + layout.log());
  }

  @Test
  void theSqlUserLogsOnWithItsNewPasswordAndListsTheUsers() throws Exception {
    // The user is created without a forced first password change, so that the command can change
    // its password and the user can then log on with the new one.
    sql(dir, "CREATE USER SAPABAP1 PASSWORD \"Abap1234\" NO FORCE_FIRST_PASSWORD_CHANGE");

    StandinDatabase.run(dir, "HDB_CMD_CLAZZ_NAME=SET_DATABASE_USER_PASSWORD", "DATABASE_SQL_USER_NAME=SAPABAP1",
        "DATABASE_SQL_USER_PASSWORD=Abap5678");

    HdbCmd.Result users = HdbCmd.run(dir, StandinDatabase.tenantAs("HDB_CMD_CLAZZ_NAME=GET_DATABASE_USERS",
        "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap5678"));
    // SAPABAP1 and SYSTEM are expected in this order, and they are the only users listed.
    assertEquals(List.of("SAPABAP1", "SYSTEM"), users.lines(), users.stderr() + users.log());
  }
}
