/*
 * Puts one data file of backup COMPLETE into the backint store of SID SRC, then runs
 * START_DATABASE_RECOVERY_BACKINT once for COMPLETE and once for OTHER.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * START_DATABASE_RECOVERY_BACKINT stops the instance and recovers it through backint; the
 * stand-in's backint keeps its backups under hdbstub/sapcontrol/backint/SID.
 */
class StartDatabaseRecoveryBackintIT {

  @TempDir
  File dir;

  @Test
  void recoversABackupOfTheSourceSystem() throws Exception {
    // The store folder is named after DATABASE_SOURCE_SID, so SRC has to match in both places.
    File store = new File(dir, "hdbstub/sapcontrol/backint/SRC");
    Files.createDirectories(store.toPath());
    Files.writeString(new File(store, "COMPLETE_databackup_0_1").toPath(), "data");
    try (SAPControl sapControl = new SAPControl(dir)) {
      // DATABASE_BACKUP_LOCATION is dir, while the backup itself is read from the backint store.
      HdbCmd.Result recovered = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_BACKINT",
          "DATABASE_SOURCE_SID=SRC", "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");
      // OTHER has no file in the store, so this recovery fails.
      HdbCmd.Result failed = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY_BACKINT",
          "DATABASE_SOURCE_SID=SRC", "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=OTHER");

      assertEquals(List.of("true", "SUCCESS"), recovered.lines(), recovered.log());
      // Only the first two lines are compared, since a failure prints further lines.
      assertEquals(List.of("false", "RECOVERY_ERROR"), failed.lines().subList(0, 2), failed.log());
    }
  }
}
