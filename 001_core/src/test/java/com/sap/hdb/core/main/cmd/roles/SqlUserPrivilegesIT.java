package com.sap.hdb.core.main.cmd.roles;

import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.grantedRoles;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.script;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The roles and privileges of the SQL user SAPABAP1 and of _SYS_REPO on the stand-in database
 * server, read back from its catalog: the ABAP roles, DBA_COCKPIT on CVERS, the AFL roles, the
 * table redistribution role and the privileges on _SYS_RT.TABLE_PLACEMENT, and the sequence.
 */
class SqlUserPrivilegesIT {

  @TempDir
  File dir;

  /** What the ABAP load leaves in SAPABAP1's schema for these commands: CVERS with the SAP_BASIS release. */
  private static void createCvers(File dir, String release) throws Exception {
    script(dir, "CREATE TABLE SAPABAP1.CVERS(COMPONENT VARCHAR(30), RELEASE VARCHAR(10), EXTRELEASE VARCHAR(10))",
        "INSERT INTO SAPABAP1.CVERS VALUES ('SAP_BASIS', '" + release + "', '0001')");
  }

  @Test
  void abapRolesAreCreatedAndGetSelectOnTheUsersSchema() throws Exception {
    createSqlUser(dir);

    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_ABAP_ROLES");
    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=ADD_SQL_PRIVILEGES_TO_ABAP_ROLES"));

    assertEquals("ABAP_READ:FALSE,ABAP_SYS_REPO:TRUE", value(dir, "SELECT LISTAGG(GRANTEE || ':' || IS_GRANTABLE, ',') "
        + "WITHIN GROUP (ORDER BY GRANTEE) FROM SYS.GRANTED_PRIVILEGES WHERE OBJECT_TYPE = 'SCHEMA' "
        + "AND SCHEMA_NAME = 'SAPABAP1' AND PRIVILEGE = 'SELECT'"));
  }

  @Test
  void dbaCockpitRoleGetsSelectOnCvers() throws Exception {
    createSqlUser(dir);
    createCvers(dir, "754");

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=ADD_SQL_PRIVILEGES_TO_DBACOCKPIT_ROLE"));

    assertEquals("SELECT", value(dir, "SELECT PRIVILEGE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'DBA_COCKPIT' "
        + "AND SCHEMA_NAME = 'SAPABAP1' AND OBJECT_NAME = 'CVERS'"));
  }

  /** The AFL has no LCAPPS plugin, so its role is left out. */
  @Test
  void aflRolesGoToTheUserAndToSysRepo() throws Exception {
    createSqlUser(dir);

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=ADD_AFL_ROLES_TO_USER"));
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=ADD_PRIVILEGES_TO_SYS_REPO")));

    assertEquals("AFL__SYS_AFL_AFLPAL_EXECUTE,AFL__SYS_AFL_ERPA_EXECUTE,DBA_COCKPIT", grantedRoles(dir, "SAPABAP1"));
    assertEquals("AFL__SYS_AFL_AFLBFL_EXECUTE,AFL__SYS_AFL_AFLPAL_EXECUTE,AFL__SYS_AFL_ERPA_EXECUTE,"
        + "AFL__SYS_AFL_POSDM_AREA_EXECUTE,AFL__SYS_AFL_SOP_AREA_EXECUTE,AFL__SYS_AFL_UDFCORE_AREA_EXECUTE",
        grantedRoles(dir, "_SYS_REPO"));
  }

  /** Who holds what on _SYS_RT.TABLE_PLACEMENT, and who holds the role TABLE_REDISTRIBUTION. */
  @Test
  void tableRedistributionRoleAndTablePlacementPrivileges() throws Exception {
    String holders = "SELECT LISTAGG(X, ',') WITHIN GROUP (ORDER BY X) FROM (SELECT GRANTEE || ':' || PRIVILEGE AS X "
        + "FROM SYS.GRANTED_PRIVILEGES WHERE SCHEMA_NAME = '_SYS_RT' AND OBJECT_NAME = 'TABLE_PLACEMENT' "
        + "UNION ALL SELECT GRANTEE || ':' || ROLE_NAME FROM SYS.GRANTED_ROLES WHERE ROLE_NAME = 'TABLE_REDISTRIBUTION')";
    createSqlUser(dir);

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_TABLE_REDISTRIBUTION_ROLE"));
    run(dir, "HDB_CMD_CLAZZ_NAME=GRANT_PRIVILEGES_ON_SYS_RT_TABLE_PLACEMENT", "DATABASE_SQL_USER_NAME=SAPABAP1");

    assertEquals("SAPABAP1:INSERT,SAPABAP1:SELECT,SAPABAP1:TABLE_REDISTRIBUTION,SAPABAP1:UPDATE,TABLE_REDISTRIBUTION:SELECT",
        value(dir, holders));

    run(dir, "HDB_CMD_CLAZZ_NAME=REVOKE_PRIVILEGES_ON_SYS_RT_TABLE_PLACEMENT", "DATABASE_SQL_USER_NAME=SAPABAP1");

    assertEquals("SAPABAP1:TABLE_REDISTRIBUTION,TABLE_REDISTRIBUTION:SELECT", value(dir, holders));
  }

  @Test
  void createSequenceMakesDdlogSeqInTheUsersSchema() throws Exception {
    createSqlUser(dir);

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_SEQUENCE"));

    assertEquals("DDLOG_SEQ", value(dir, "SELECT SEQUENCE_NAME FROM SYS.SEQUENCES WHERE SCHEMA_NAME = 'SAPABAP1'"));
  }
}
