/*
 * Each test creates ADMIN1 and the user group ABAPUSERGROUP by SQL, grants ADMIN1 at most one
 * privilege, and runs CHECK_SYSTEM_USER through checkSystemUser, whose only printed line is the
 * verdict.
 */
package com.sap.hdb.core.main.cmd.security;

import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CHECK_SYSTEM_USER for an administrator other than SYSTEM, in a database with the user group ABAPUSERGROUP. */
class SystemUserIT {

  @TempDir
  File dir;

  /**
   * Logs on as ADMIN1 rather than SYSTEM, so the check judges the privileges of that user. Only
   * the printed lines are returned.
   */
  private List<String> checkSystemUser() throws Exception {
    return HdbCmd.run(dir, StandinDatabase.tenantAs("HDB_CMD_CLAZZ_NAME=CHECK_SYSTEM_USER", "DATABASE_SYSTEM_USER_NAME=ADMIN1",
        "DATABASE_SYSTEM_USER_PASSWORD=Admin123")).lines();
  }

  @Test
  void anAdministratorQualifiesOnlyWithUserAdmin() throws Exception {
    sql(dir, "CREATE USER ADMIN1 PASSWORD \"Admin123\" NO FORCE_FIRST_PASSWORD_CHANGE");
    sql(dir, "CALL SYSTEM.CREATE_USERGROUP('ABAPUSERGROUP')");
    // Here the user and the group exist but nothing has been granted to ADMIN1, so the verdict is
    // false.
    assertEquals(List.of("false"), checkSystemUser());

    sql(dir, "GRANT USER ADMIN TO ADMIN1");
    assertEquals(List.of("true"), checkSystemUser());
  }

  @Test
  void anOperatorOfTheUserGroupQualifies() throws Exception {
    sql(dir, "CREATE USER ADMIN1 PASSWORD \"Admin123\" NO FORCE_FIRST_PASSWORD_CHANGE");
    sql(dir, "CALL SYSTEM.CREATE_USERGROUP('ABAPUSERGROUP')");

    // USER ADMIN is never granted in this test, so the operator privilege on the group is enough
    // on its own for true.
    sql(dir, "GRANT USERGROUP OPERATOR ON USERGROUP ABAPUSERGROUP TO ADMIN1");
    assertEquals(List.of("true"), checkSystemUser());
  }
}
