/*
 * Each call of audit is a separate HdbCmdMain run against the tenant, so the auditing state
 * carries over between calls only through the database.
 */
package com.sap.hdb.core.main.cmd.security;

import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AUDIT_POLICY_CONFIGURATION with its four AUDIT_ACTIONs against the stand-in database server, where auditing is off. */
class AuditPolicyIT {

  @TempDir
  File dir;

  /**
   * The action is passed through as AUDIT_ACTION, with the tenant's connection arguments.
   */
  private HdbCmd.Result audit(String action) throws Exception {
    return HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=AUDIT_POLICY_CONFIGURATION", "AUDIT_ACTION=" + action));
  }

  @Test
  void auditingIsEnabledAndDisabled() throws Exception {
    HdbCmd.Result enable = audit("ENABLE_AUDITING");
    assertEquals(List.of("true"), enable.lines(), enable.stderr() + enable.log());
    // The enable call runs before this check, so "true" shows the state persisted in the database.
    assertEquals(List.of("true"), audit("IS_AUDITING_ENABLED").lines());

    assertEquals(List.of("true"), audit("DISABLE_AUDITING").lines());
    // After DISABLE_AUDITING, the same query reads "false".
    assertEquals(List.of("false"), audit("IS_AUDITING_ENABLED").lines());
  }

  @Test
  void theBundledScriptCreatesItsPoliciesEnabled() throws Exception {
    HdbCmd.Result set = audit("SET_AUDIT_POLICIES");
    // SET_AUDIT_POLICIES succeeds with exit code 0 and prints nothing.
    assertEquals(0, set.exitCode(), set.stderr() + set.log());
    assertEquals(List.of(), set.lines());

    // The bundled script leaves two distinct policies active, counted from SYS.AUDIT_POLICIES.
    assertEquals("2", value(dir, "SELECT COUNT(DISTINCT AUDIT_POLICY_NAME) FROM SYS.AUDIT_POLICIES WHERE IS_AUDIT_POLICY_ACTIVE = 'TRUE'"));
  }
}
