/*
 * Writes the files of two backups into the temporary folder and runs CHECK_DATA_BACKUP_INTEGRITY
 * on each through one SAPControl. COMPLETE should pass and BROKEN should fail.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CHECK_DATA_BACKUP_INTEGRITY runs hdbbackupdiag of the instance through OSExecute. */
class CheckDataBackupIntegrityIT {

  @TempDir
  File dir;

  @Test
  void aBackupWithAnEmptyFileIsNotValid() throws Exception {
    // COMPLETE has a single non-empty data file.
    Files.writeString(new File(dir, "COMPLETE_databackup_0_1").toPath(), "data");
    Files.writeString(new File(dir, "BROKEN_databackup_0_1").toPath(), "data");
    // BROKEN's first file has data like COMPLETE's. This empty second file is the only thing that
    // sets BROKEN apart.
    Files.writeString(new File(dir, "BROKEN_databackup_1_1").toPath(), "");
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result valid = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=CHECK_DATA_BACKUP_INTEGRITY",
          "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");
      HdbCmd.Result broken = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=CHECK_DATA_BACKUP_INTEGRITY",
          "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=BROKEN");

      // A valid backup prints only "true".
      assertEquals(List.of("true"), valid.lines(), valid.log());
      assertEquals("false", broken.lines().get(0), broken.log());
      // The failure text is matched with contains, since only the bracketed part "[Backup BROKEN
      // not valid]" is fixed here.
      assertTrue(broken.lines().get(1).contains("[Backup BROKEN not valid]"), broken.lines().get(1));
    }
  }
}
