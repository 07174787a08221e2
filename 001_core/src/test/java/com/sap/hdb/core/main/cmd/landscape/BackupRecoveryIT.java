package com.sap.hdb.core.main.cmd.landscape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data backups and recoveries run by SQL against the stand-in database server: the backups show in
 * the tenant's backup catalog (one complete data backup to begin with), the recoveries in the
 * statements SYSTEMDB ran and in the tenant's backup.log.
 */
class BackupRecoveryIT {

  private static final String SYSTEMDB_PASSWORD = "SYSTEM_DATABASE_SYSTEM_USER_PASSWORD=" + StandinDatabase.SYSTEMDB_SYSTEM_PASSWORD;

  @TempDir
  File dir;

  private List<String> lines(String... args) throws Exception {
    HdbCmd.Result result = HdbCmd.run(dir, Map.of("TZ", "UTC"), args);
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result.lines();
  }

  private String tenantValue(String sql) throws Exception {
    return lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE", "SQL_STMT=" + sql)).get(1);
  }

  @Test
  void aBackupNeedsItsDirectory() throws Exception {
    assertEquals(List.of("true"), lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP",
        "DATABASE_BACKUP_NAME=" + new File(dir, "COMPLETE"))));
    assertEquals("2", tenantValue("SELECT COUNT(*) FROM M_BACKUP_CATALOG"));

    List<String> missing = lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP",
        "DATABASE_BACKUP_NAME=" + new File(dir, "missing/COMPLETE")));
    assertEquals("false", missing.get(0));
    assertTrue(missing.get(1).startsWith("An unknown error occurred: "), missing.get(1));
    assertEquals("2", tenantValue("SELECT COUNT(*) FROM M_BACKUP_CATALOG"));
  }

  @Test
  void aTenantIsBackedUpFromTheSystemDatabase() throws Exception {
    lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP_TENANT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE"));

    assertEquals("'" + dir + "/COMPLETE'", tenantValue("SELECT COMMENT FROM M_BACKUP_CATALOG WHERE BACKUP_ID > 1"));
  }

  /** A user made before the recovery predates the database content. */
  @Test
  void aRecoveredTenantHasContentOlderThanItsUsers() throws Exception {
    String user = "DATABASE_SQL_USER_NAME=SAPABAP1";
    lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", user, "DATABASE_SQL_USER_PASSWORD=Abap1234"));
    assertEquals(List.of("false", "Latest restore time: No restore found."),
        lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=IS_DATABASE_CONTENT_BASED_ON_RESTORE", user)).subList(0, 2));

    lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_TENANT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE"));

    List<String> restore = lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=IS_DATABASE_CONTENT_BASED_ON_RESTORE", user));
    assertEquals("true", restore.get(0));
    assertTrue(restore.get(1).startsWith("Latest restore was done at: "), restore.get(1));
    assertEquals("YES", lines(StandinDatabase.systemDatabase("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE",
        "SQL_STMT=SELECT ACTIVE_STATUS FROM M_DATABASES WHERE DATABASE_NAME = 'TST'")).get(1));
  }

  @Test
  void aTenantIsRecoveredFromBackintOfAnotherDatabase() throws Exception {
    lines(StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_TENANT_BACKINT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE", "DATABASE_SOURCE_SID=SRC"));

    assertEquals("RECOVER DATA FOR TST USING SOURCE 'SRC' USING BACKINT('COMPLETE') CLEAR LOG",
        lines(StandinDatabase.systemDatabase("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE",
            "SQL_STMT=SELECT STATEMENT_STRING FROM ACCEPTED_STATEMENTS WHERE STATEMENT_STRING LIKE 'RECOVER%'")).get(1));
  }
}
