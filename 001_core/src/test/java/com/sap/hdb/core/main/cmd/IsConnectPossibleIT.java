/*
 * Runs IS_CONNECT_POSSIBLE with good and bad connection data and checks the reason written on the
 * second line: SUCCESS, INVALID_USER_PASSWORD, NON_EXISTENT_TENANT or CONNECTION_REFUSED.
 */
package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IS_CONNECT_POSSIBLE against the stand-in database server. */
class IsConnectPossibleIT {

  @TempDir
  File dir;

  @Test
  void theSystemUserOfTheTenantConnects() throws Exception {
    HdbCmd.Result result = HdbCmd.runOk(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=IS_CONNECT_POSSIBLE"));

    // After true and SUCCESS come the server version and a message, then MULTIPLE, TST twice and
    // 00, as the server reports them.
    assertEquals(List.of("true", "SUCCESS", "2.00.059.00.1650000000", "Connect was successful!", "MULTIPLE", "TST", "TST", "00"),
        result.lines(), result.log());
  }

  @Test
  void aWrongPasswordIsReportedAsSuch() throws Exception {
    // tenantAs adds no password, so the wrong one given here is the only password argument; a
    // failed logon still ends with exit code 0, as runOk requires.
    HdbCmd.Result result = HdbCmd.runOk(dir, StandinDatabase.tenantAs("HDB_CMD_CLAZZ_NAME=IS_CONNECT_POSSIBLE",
        "DATABASE_SYSTEM_USER_PASSWORD=Wrong123"));

    assertEquals(List.of("false", "INVALID_USER_PASSWORD"), result.lines().subList(0, 2), result.log());
  }

  @Test
  void anUnknownTenantAndAPortNobodyAnswersOnAreToldApart() throws Exception {
    // Tenant XYZ on instance 00 reaches the server, which does not know it, while instance 07
    // gives ports nobody answers on. Both use run, so only the reasons are checked, not the exit
    // codes.
    HdbCmd.Result tenant = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_CONNECT_POSSIBLE", "DATABASE_HOSTNAME=localhost",
        "INSTANCE_NUMBER=00", "DATABASE_SID=XYZ", "DATABASE_SYSTEM_USER_PASSWORD=Tenant01", "JDBC_PATH=" + HdbCmd.JDBC_PATH);
    HdbCmd.Result port = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_CONNECT_POSSIBLE", "DATABASE_HOSTNAME=localhost",
        "INSTANCE_NUMBER=07", "DATABASE_SID=TST", "DATABASE_SYSTEM_USER_PASSWORD=Tenant01", "JDBC_PATH=" + HdbCmd.JDBC_PATH);

    assertEquals(List.of("false", "NON_EXISTENT_TENANT"), tenant.lines().subList(0, 2), tenant.log());
    assertEquals(List.of("false", "CONNECTION_REFUSED"), port.lines().subList(0, 2), port.log());
  }
}
