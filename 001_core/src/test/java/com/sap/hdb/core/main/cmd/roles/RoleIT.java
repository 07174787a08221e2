package com.sap.hdb.core.main.cmd.roles;

import static com.sap.hdb.core.main.cmd.StandinDatabase.grantedRoles;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The roles SYSTEM creates or looks for on the stand-in database server: USER (CREATE_BW_USER_ROLE,
 * DOES_BW_USER_ROLE_EXIST), DBA_COCKPIT, either of them through CREATE_ROLE, and the ERPA role of
 * the installed AFL.
 */
class RoleIT {

  @TempDir
  File dir;

  @Test
  void bwUserRoleExistsOnceCreated() throws Exception {
    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_BW_USER_ROLE_EXIST"));

    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_BW_USER_ROLE");

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_BW_USER_ROLE_EXIST"));
  }

  @Test
  void dbaCockpitRoleExistsOnceCreated() throws Exception {
    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DBA_COCKPIT_ROLE_EXIST"));

    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_DBA_COCKPIT_ROLE");

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DBA_COCKPIT_ROLE_EXIST"));
  }

  /** The role is created by a temporary user holding ROLE ADMIN, which is dropped afterwards; the grants are SYSTEM's. */
  @Test
  void createRoleGrantsTheRolesPrivilegesAndLeavesNoTemporaryUser() throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_ROLE", "DATABASE_USER_ROLE=USER");

    assertEquals("CONTENT_ADMIN,MONITORING", grantedRoles(dir, "USER"));
    assertEquals("0", value(dir, "SELECT COUNT(*) FROM SYS.USERS WHERE USER_NAME LIKE 'TMPUSER%'"));
  }

  @Test
  void erpaExecuteRoleOfTheInstalledAflExists() throws Exception {
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_ERPA_EXECUTE_ROLE_EXIST"));
  }
}
