/*
 * One test puts the files of two backups into a folder, runs DELETE through SAPControl and checks
 * that only the other backup's file is left. The connection arguments are given, but nothing
 * connects to a database.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BACKUP_ARCHIVES with action DELETE lists and removes the data files of a backup on the database
 * host through OSExecute; it takes the database parameters but does not connect.
 */
class BackupArchivesIT {

  @TempDir
  File dir;

  @Test
  void deleteRemovesTheDataFilesOfTheBackupOnly() throws Exception {
    // The backup folder is a subfolder, so only its listing is compared, not the hdbstub state
    // beside it.
    File location = new File(dir, "backup");
    Files.createDirectories(location.toPath());
    Files.writeString(new File(location, "COMPLETE_databackup_0_1").toPath(), "data");
    Files.writeString(new File(location, "COMPLETE_databackup_1_1").toPath(), "data");
    // This file shares the "_databackup_" part but not the COMPLETE prefix, so it shows that
    // deletion selects files by backup name.
    Files.writeString(new File(location, "OTHER_databackup_0_1").toPath(), "data");
    try (SAPControl sapControl = new SAPControl(dir)) {
      // The folder and the backup name arrive together as one path, <dir>/backup/COMPLETE.
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=BACKUP_ARCHIVES",
          "BACKUP_ARCHIVE_ACTION=DELETE", "BACKUP_ARCHIVE_NAME=" + new File(location, "COMPLETE"), "DATABASE_HOSTNAME=127.0.0.1",
          "INSTANCE_NUMBER=00", "DATABASE_SID=HDB", "JDBC_PATH=" + HdbCmd.JDBC_PATH, "DATABASE_SYSTEM_USER_PASSWORD=Manager1");

      assertEquals(List.of("true"), result.lines(), result.log());
      // Exactly one file remains, so the unordered result of list() is safe to compare with a
      // one-element array.
      assertArrayEquals(new String[] {"OTHER_databackup_0_1"}, location.list());
    }
  }
}
