package com.sap.hdb.core.main.cmd.landscape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that stop and start, rename, drop and recreate a tenant through SYSTEMDB of the
 * stand-in database server; what they did is read back from SYSTEMDB or the tenant.
 */
class TenantDatabaseIT {

  private static final String SYSTEMDB_PASSWORD = "SYSTEM_DATABASE_SYSTEM_USER_PASSWORD=" + StandinDatabase.SYSTEMDB_SYSTEM_PASSWORD;

  @TempDir
  File dir;

  private List<String> lines(String... args) throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, args);
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result.lines();
  }

  /** The arguments for the tenant sid with SYSTEM's password password, SYSTEMDB's password and the given ones. */
  private static String[] tenant(String sid, String password, String... args) {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of("DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + StandinDatabase.INSTANCE_NUMBER, "DATABASE_SID=" + sid,
        "DATABASE_SYSTEM_USER_PASSWORD=" + password, SYSTEMDB_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH));
    return all.toArray(new String[0]);
  }

  private String activeStatus() throws Exception {
    return lines(StandinDatabase.systemDatabase("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE",
        "SQL_STMT=SELECT ACTIVE_STATUS FROM M_DATABASES WHERE DATABASE_NAME = 'TST'")).get(1);
  }

  @Test
  void aTenantIsStoppedAndStarted() throws Exception {
    lines(tenant("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DATABASE_START_STOP", "TENANT_ACTION=STOP"));
    assertEquals("NO", activeStatus());

    lines(tenant("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DATABASE_START_STOP", "TENANT_ACTION=START"));
    assertEquals("YES", activeStatus());
  }

  @Test
  void aRenamedTenantAnswersUnderItsNewName() throws Exception {
    lines(tenant("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=RENAME_TENANT_DATABASE", "DATABASE_SID_NEW=TS2"));

    assertEquals(List.of("TS2"), lines(tenant("TS2", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=GET_DATABASE_SID")));
  }

  /** Dropping a tenant that is gone already does nothing. */
  @Test
  void aDroppedTenantIsGone() throws Exception {
    lines(tenant("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_TENANT"));
    assertEquals(List.of("true", "0"), lines(StandinDatabase.systemDatabase("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE",
        "SQL_STMT=SELECT COUNT(*) FROM M_DATABASES WHERE DATABASE_NAME = 'TST'")));

    lines(tenant("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_TENANT"));
  }

  /** The tenant comes back empty, on its port, with the new password of SYSTEM. */
  @Test
  void aRecreatedTenantIsEmptyAndKeepsItsPort() throws Exception {
    lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", "DATABASE_SQL_USER_NAME=SAPABAP1",
        "DATABASE_SQL_USER_PASSWORD=Abap1234"));

    assertEquals(List.of("true"), lines(tenant("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=RECREATE_DATABASE_TENANT")));

    assertEquals(List.of("30015"), lines(tenant("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=GET_SQL_PORT_ON_MULTI_DB")));
    assertEquals(List.of("false"), lines(tenant("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST",
        "DATABASE_SQL_USER_NAME=SAPABAP1")));
  }

  /** A run that dropped the tenant and failed left its host and port in the mem file: the next run creates it there. */
  @Test
  void aDroppedTenantIsRecreatedWhereTheMemFileSays() throws Exception {
    lines(tenant("TST", StandinDatabase.SYSTEM_PASSWORD, "HDB_CMD_CLAZZ_NAME=DROP_DATABASE_TENANT"));
    File mem = new File(dir, "HdbsllibMem.txt");
    Files.write(mem.toPath(), List.of("[Tenant_Master_Hostname]hdbhost", "[Tenant_Port_Number]30003"));

    assertEquals(List.of("true"), lines(tenant("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=RECREATE_DATABASE_TENANT")));

    assertEquals(List.of("30015"), lines(tenant("TST", "Recreate1", "HDB_CMD_CLAZZ_NAME=GET_SQL_PORT_ON_MULTI_DB")));
    assertEquals(List.of(), Files.readAllLines(mem.toPath()));
  }
}
