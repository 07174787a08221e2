package com.sap.hdb.core.main.cmd.landscape;

import static com.sap.hdb.core.main.cmd.StandinDatabase.systemDatabaseValue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that stop and start, rename, drop and recreate a tenant through SYSTEMDB of the
 * stand-in database server; what they did is read back from SYSTEMDB or the tenant.
 */
class TenantDatabaseIT {

  @TempDir
  File dir;

  /**
   * Runs the command on the tenant sid with SYSTEM's password password and SYSTEMDB's password; it must end with
   * exit code 0.
   */
  private List<String> run(String sid, String password, String... args) throws Exception {
    return HdbCmd.runOk(dir, arguments(sid, password, args)).lines();
  }

  private static String[] arguments(String sid, String password, String... args) {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of("DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + StandinDatabase.INSTANCE_NUMBER, "DATABASE_SID=" + sid,
        "DATABASE_SYSTEM_USER_PASSWORD=" + password, StandinDatabase.SYSTEMDB_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH));
    return all.toArray(new String[0]);
  }

  private String activeStatus() throws Exception {
    return systemDatabaseValue(dir, "SELECT ACTIVE_STATUS FROM M_DATABASES WHERE DATABASE_NAME = 'TST'");
  }

  @Test
  void aTenantIsStoppedAndStarted() throws Exception {
    run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DATABASE_START_STOP", "TENANT_ACTION=STOP");
    assertEquals("NO", activeStatus());

    run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DATABASE_START_STOP", "TENANT_ACTION=START");
    assertEquals("YES", activeStatus());
  }

  @Test
  void aRenamedTenantAnswersUnderItsNewName() throws Exception {
    run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=RENAME_TENANT_DATABASE", "DATABASE_SID_NEW=TS2");

    assertEquals(List.of("TS2"), run("TS2", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=GET_DATABASE_SID"));
  }

  /** A rename onto the name of another tenant is refused: both answer as before. */
  @Test
  void aTenantIsNotRenamedOntoAnother() throws Exception {
    StandinDatabase.landscape(dir, "databases=SYSTEMDB,TST,TS2", "port.TS2=3NN41", "password.TS2=Tenant02");
    assertEquals(List.of("TS2"), run("TS2", "Tenant02", "HDB_CMD_CLAZZ_NAME=GET_DATABASE_SID"));

    assertEquals(1, HdbCmd.run(dir, arguments("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=RENAME_TENANT_DATABASE",
        "DATABASE_SID_NEW=TS2")).exitCode());

    assertEquals(List.of("TS2"), run("TS2", "Tenant02", "HDB_CMD_CLAZZ_NAME=GET_DATABASE_SID"));
    assertEquals(List.of("TST"), run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=GET_DATABASE_SID"));
  }

  /** A new name that is no tenant SID is refused before the tenant is stopped. */
  @Test
  void aTenantIsNotRenamedOntoAnInvalidSid() throws Exception {
    assertEquals(1, HdbCmd.run(dir, arguments("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=RENAME_TENANT_DATABASE",
        "DATABASE_SID_NEW=1AB")).exitCode());

    assertEquals("YES", activeStatus());
  }

  /** Dropping a tenant that is gone already does nothing. */
  @Test
  void aDroppedTenantIsGone() throws Exception {
    run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_TENANT");
    assertEquals("0", systemDatabaseValue(dir, "SELECT COUNT(*) FROM M_DATABASES WHERE DATABASE_NAME = 'TST'"));

    run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_TENANT");
  }

  /** The tenant comes back empty, on its port, with the new password of SYSTEM. */
  @Test
  void aRecreatedTenantIsEmptyAndKeepsItsPort() throws Exception {
    StandinDatabase.createSqlUser(dir);

    assertEquals(List.of("true"), run("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=RECREATE_DATABASE_TENANT"));

    assertEquals(List.of("30015"), run("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=GET_SQL_PORT_ON_MULTI_DB"));
    assertEquals(List.of("false"), run("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST",
        "DATABASE_SQL_USER_NAME=SAPABAP1"));
  }

  /** On a scale-out system the tenant comes back with its service on the worker host. */
  @Test
  void aRecreatedTenantKeepsItsWorkerHost() throws Exception {
    StandinDatabase.landscape(dir, "workers=hdbworker");

    assertEquals(List.of("true"), run("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=RECREATE_DATABASE_TENANT"));

    assertEquals(Set.of("hdbhost", "hdbworker"), Set.copyOf(run("TST", "Recreate1",
        "HDB_CMD_CLAZZ_NAME=GET_ALL_DATABASE_HOSTS_FOR_TENANT")));
  }

  /** Isolation level high needs the tenant's OS user and group: without them the tenant is left as it is. */
  @Test
  void aRecreateWithHighIsolationNeedsTheTenantsOsUser() throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, arguments("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=RECREATE_DATABASE_TENANT",
        "DB_ISOLATION_LEVEL=high"));

    assertEquals(1, result.exitCode());
    assertEquals(List.of("false", "RECREATE_DATABASE_TENANT was started with parameter DB_ISOLATION_LEVEL=high.",
        "Specify also TENANT_OS_USER and TENANT_OS_GROUP for the tenant creation."), result.lines());
    assertEquals("YES", activeStatus());
  }

  /** A run that dropped the tenant and failed left its host and port in the mem file: the next run creates it there. */
  @Test
  void aDroppedTenantIsRecreatedWhereTheMemFileSays() throws Exception {
    run("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_TENANT");
    File mem = new File(dir, "HdbsllibMem.txt");
    Files.write(mem.toPath(), List.of("[Tenant_Master_Hostname]hdbhost", "[Tenant_Port_Number]30003"));

    assertEquals(List.of("true"), run("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=RECREATE_DATABASE_TENANT"));

    assertEquals(List.of("30015"), run("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=GET_SQL_PORT_ON_MULTI_DB"));
    assertEquals(List.of(), Files.readAllLines(mem.toPath()));
  }
}
