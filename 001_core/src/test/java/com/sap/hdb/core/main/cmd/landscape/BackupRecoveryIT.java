/*
 * Runs the backup and recovery commands and reads their effect from M_BACKUP_CATALOG, from the
 * statements SYSTEMDB accepted, and from the commands' output lines. Every command gets TZ=UTC, so
 * the times it prints are in UTC, which the create-time check relies on. A recovery needs a backup
 * in the catalog. The recovery test therefore first shows a recovery failing, then backs the
 * tenant up, recovers it, and compares the restore time with users made before and after it.
 */
package com.sap.hdb.core.main.cmd.landscape;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SYSTEMDB_PASSWORD;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static com.sap.hdb.core.main.cmd.StandinDatabase.systemDatabase;
import static com.sap.hdb.core.main.cmd.StandinDatabase.systemDatabaseValue;
import static com.sap.hdb.core.main.cmd.StandinDatabase.tenant;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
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

  /**
   * Passed as the environment of every command run.
   */
  private static final Map<String, String> UTC = Map.of("TZ", "UTC");

  @TempDir
  File dir;

  @Test
  void aBackupNeedsItsDirectory() throws Exception {
    // 2 catalog rows: the complete backup the catalog starts with, plus this one.
    assertEquals(List.of("true"), run(dir, UTC, "HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP",
        "DATABASE_BACKUP_NAME=" + new File(dir, "COMPLETE")));
    assertEquals("2", value(dir, "SELECT COUNT(*) FROM M_BACKUP_CATALOG"));

    // The parent directory missing does not exist, so the command answers false with an error
    // message and adds no catalog row.
    List<String> missing = run(dir, UTC, "HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP",
        "DATABASE_BACKUP_NAME=" + new File(dir, "missing/COMPLETE"));
    assertEquals("false", missing.get(0));
    assertTrue(missing.get(1).startsWith("An unknown error occurred: "), missing.get(1));
    assertEquals("2", value(dir, "SELECT COUNT(*) FROM M_BACKUP_CATALOG"));
  }

  @Test
  void aTenantIsBackedUpFromTheSystemDatabase() throws Exception {
    run(dir, UTC, "HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP_TENANT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");

    // BACKUP_ID > 1 skips the first entry. The COMMENT holds the location and the name joined by a
    // slash, in single quotes.
    assertEquals("'" + dir + "/COMPLETE'", value(dir, "SELECT COMMENT FROM M_BACKUP_CATALOG WHERE BACKUP_ID > 1"));
  }

  /** A user made before the recovery predates the database content, one made right after it does not. */
  @Test
  void aRecoveredTenantHasContentOlderThanItsUsers() throws Exception {
    String user = "DATABASE_SQL_USER_NAME=SAPABAP1";
    createSqlUser(dir);
    // subList(0, 2) keeps only the answer and the restore line; the create-time line comes third.
    assertEquals(List.of("false", "Latest restore time: No restore found."),
        run(dir, UTC, "HDB_CMD_CLAZZ_NAME=IS_DATABASE_CONTENT_BASED_ON_RESTORE", user).subList(0, 2));

    // only from a backup in the catalog
    assertEquals(1, HdbCmd.run(dir, UTC, tenant("HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_TENANT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE")).exitCode());
    // Backup, then recovery, both with location dir and name COMPLETE; the recovery now finds its
    // backup in the catalog.
    run(dir, UTC, "HDB_CMD_CLAZZ_NAME=START_DATABASE_BACKUP_TENANT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");
    run(dir, UTC, "HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_TENANT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");

    List<String> restore = run(dir, UTC, "HDB_CMD_CLAZZ_NAME=IS_DATABASE_CONTENT_BASED_ON_RESTORE", user);
    assertEquals("true", restore.get(0));
    assertTrue(restore.get(1).startsWith("Latest restore was done at: "), restore.get(1));
    // After the recovery the tenant TST is active again.
    assertEquals("YES", systemDatabaseValue(dir, "SELECT ACTIVE_STATUS FROM M_DATABASES WHERE DATABASE_NAME = 'TST'"));

    String newUser = "DATABASE_SQL_USER_NAME=NEWUSR";
    // NEWUSR is created after the restore, so the answer for it is false.
    run(dir, UTC, "HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", newUser, "DATABASE_SQL_USER_PASSWORD=Abap1234");
    assertEquals("false", run(dir, UTC, "HDB_CMD_CLAZZ_NAME=IS_DATABASE_CONTENT_BASED_ON_RESTORE", newUser).get(0));
  }

  /** The create time is that of the user also where its name is given in lower case. */
  @Test
  void theCreateTimeOfAUserIsFoundInAnyCase() throws Exception {
    createSqlUser(dir);
    // A fixed create time makes the printed date predictable under TZ=UTC.
    sql(dir, "UPDATE SYS.USERS SET CREATE_TIME = TIMESTAMP '2020-01-01 12:00:00' WHERE USER_NAME = 'SAPABAP1'");

    assertEquals("Create time of user sapabap1: Wed Jan 01 12:00:00 UTC 2020",
        run(dir, UTC, "HDB_CMD_CLAZZ_NAME=IS_DATABASE_CONTENT_BASED_ON_RESTORE", "DATABASE_SQL_USER_NAME=sapabap1").get(2));
  }

  @Test
  void aTenantIsRecoveredFromBackintOfAnotherDatabase() throws Exception {
    // Adds the database SRC with its own port and SYSTEM password next to TST.
    StandinDatabase.landscape(dir, "databases=SYSTEMDB,TST,SRC", "port.SRC=3NN41", "password.SRC=Source01");
    // Backs SRC up with Backint from SYSTEMDB through EXECUTE_SQL, so a Backint backup of SRC
    // exists before the recovery.
    HdbCmd.runOk(dir, systemDatabase("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=BACKUP DATA FOR SRC USING BACKINT ('COMPLETE')"));
    run(dir, UTC, "HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_TENANT_BACKINT", SYSTEMDB_PASSWORD,
        "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE", "DATABASE_SOURCE_SID=SRC");

    // The recovery statement takes SRC as source and Backint COMPLETE as the backup, and ends with
    // CLEAR LOG.
    assertEquals("RECOVER DATA FOR TST USING SOURCE 'SRC' USING BACKINT('COMPLETE') CLEAR LOG",
        systemDatabaseValue(dir, "SELECT STATEMENT_STRING FROM ACCEPTED_STATEMENTS WHERE STATEMENT_STRING LIKE 'RECOVER%'"));
  }
}
