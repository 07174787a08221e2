/*
 * Runs the role and privilege batches for the SQL user and reads the results from
 * SYS.GRANTED_ROLES, SYS.GRANTED_PRIVILEGES and SYS.SEQUENCES. Before
 * UPDATE_REPAIR_ROLES_AND_PRIVILEGES, CHECK_ABAP_PRIVILEGES prints false and the missing items;
 * after it, true alone. Each test gets its own directory. Some tests call createSqlUser first; the
 * two CREATE_SQL_ROLE_USER_SEQUENCE tests do not. One test checks a refused system user through
 * the exit code and stderr.
 */
package com.sap.hdb.core.main.cmd.roles;

import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.grantedRoles;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batches that set up the roles of the SQL user SAPABAP1 (CREATE_SQL_ROLE_USER_SEQUENCE,
 * ABAP_POST_LOAD_EXECUTION, UPDATE_REPAIR_ROLES_AND_PRIVILEGES) and CHECK_ABAP_PRIVILEGES, which
 * tells what they left missing, against the stand-in database server.
 */
class BatchIT {

  /** The roles of SAPABAP1 and the sequences in its schema. */
  private static final String ROLES_AND_SEQUENCES = "SELECT LISTAGG(X, ',') WITHIN GROUP (ORDER BY X) FROM ("
      + "SELECT ROLE_NAME AS X FROM SYS.GRANTED_ROLES WHERE GRANTEE = 'SAPABAP1' "
      + "UNION ALL SELECT SEQUENCE_NAME FROM SYS.SEQUENCES WHERE SCHEMA_NAME = 'SAPABAP1')";

  @TempDir
  File dir;

  @Test
  void createSqlRoleUserSequenceSetsUpUserRolesAndSequence() throws Exception {
    // With DATABASE_USER_ROLE=USER, the sorted list shows both AFL roles, DBA_COCKPIT,
    // TABLE_REDISTRIBUTION and USER, plus the sequence DDLOG_SEQ in the schema.
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_SQL_ROLE_USER_SEQUENCE",
        "DATABASE_USER_ROLE=USER")));

    assertEquals("AFL__SYS_AFL_AFLPAL_EXECUTE,AFL__SYS_AFL_ERPA_EXECUTE,DBA_COCKPIT,DDLOG_SEQ,TABLE_REDISTRIBUTION,USER",
        value(dir, ROLES_AND_SEQUENCES));
  }

  /** A DBA Cockpit user gets neither the table redistribution role nor the sequence. */
  @Test
  void createSqlRoleUserSequenceForDbaCockpitSkipsRedistributionAndSequence() throws Exception {
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_SQL_ROLE_USER_SEQUENCE",
        "DATABASE_USER_ROLE=DBA_COCKPIT")));

    // Compared with the USER case, the list also lacks the USER role; only the two AFL roles and
    // DBA_COCKPIT remain.
    assertEquals("AFL__SYS_AFL_AFLPAL_EXECUTE,AFL__SYS_AFL_ERPA_EXECUTE,DBA_COCKPIT", value(dir, ROLES_AND_SEQUENCES));
  }

  @Test
  void abapPostLoadExecutionSetsUpAbapRolesAndAflRoles() throws Exception {
    createSqlUser(dir);

    // The user ends up with the two AFL roles and DBA_COCKPIT. ABAP_READ and ABAP_SYS_REPO become
    // grantees of privileges on the SAPABAP1 schema.
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=ABAP_POST_LOAD_EXECUTION")));

    assertEquals("AFL__SYS_AFL_AFLPAL_EXECUTE,AFL__SYS_AFL_ERPA_EXECUTE,DBA_COCKPIT", grantedRoles(dir, "SAPABAP1"));
    assertEquals("ABAP_READ,ABAP_SYS_REPO", value(dir, "SELECT LISTAGG(GRANTEE, ',') WITHIN GROUP (ORDER BY GRANTEE) "
        + "FROM SYS.GRANTED_PRIVILEGES WHERE OBJECT_TYPE = 'SCHEMA' AND SCHEMA_NAME = 'SAPABAP1'"));
  }

  /**
   * Before the repair the check lists what is missing, among it each AFL role that _SYS_REPO lacks,
   * once; after it nothing.
   */
  @Test
  void updateRepairRolesAndPrivilegesLeavesNothingMissing() throws Exception {
    createSqlUser(dir);

    // Before the repair the first line is false. The following lines name what is missing, such as
    // the role USER, ABAP_READ and an AFL role.
    List<String> before = run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CHECK_ABAP_PRIVILEGES"));
    assertEquals("false", before.get(0));
    assertTrue(before.containsAll(List.of("USER", "ABAP_READ", "AFL__SYS_AFL_UDFCORE_AREA_EXECUTE")), before.toString());
    assertEquals(1, Collections.frequency(before, "AFL__SYS_AFL_SOP_AREA_EXECUTE"), before.toString());

    List<String> repair = run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=UPDATE_REPAIR_ROLES_AND_PRIVILEGES"));
    // The repair may print several lines; only its last line must be true.
    assertEquals("true", repair.get(repair.size() - 1));

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CHECK_ABAP_PRIVILEGES")));
  }

  @Test
  void updateRepairRolesAndPrivilegesRefusesASystemUser() throws Exception {
    // The batch is run directly with _SYS_REPO as the SQL user. It must exit with 1 and name the
    // user as invalid on stderr.
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=UPDATE_REPAIR_ROLES_AND_PRIVILEGES",
        "DATABASE_SQL_USER_NAME=_SYS_REPO"));

    assertEquals(1, result.exitCode(), result.log());
    assertTrue(result.stderr().contains("_SYS_REPO is not a valid SQL user"), result.stderr());
  }
}
