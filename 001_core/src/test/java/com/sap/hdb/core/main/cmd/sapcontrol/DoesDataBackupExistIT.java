/*
 * Checks DOES_DATA_BACKUP_EXIST by backup name in a folder, and then the refusal when the sidadm
 * password is wrong.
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

/** DOES_DATA_BACKUP_EXIST lists the backup files on the database host through OSExecute. */
class DoesDataBackupExistIT {

  @TempDir
  File dir;

  @Test
  void findsTheDataFilesOfABackupByItsName() throws Exception {
    // The folder name contains a space, so the location must reach the host command as one
    // argument.
    File location = new File(dir, "backup dir");
    Files.createDirectories(location.toPath());
    Files.writeString(new File(location, "COMPLETE_databackup_0_1").toPath(), "data");
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result found = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=DOES_DATA_BACKUP_EXIST",
          "DATABASE_BACKUP_LOCATION=" + location, "DATABASE_BACKUP_NAME=COMPLETE");
      // The lower-case "complete" does not match COMPLETE_databackup_0_1, so the lookup here is
      // case-sensitive.
      HdbCmd.Result missing = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=DOES_DATA_BACKUP_EXIST",
          "DATABASE_BACKUP_LOCATION=" + location, "DATABASE_BACKUP_NAME=complete");

      assertEquals(List.of("true"), found.lines(), found.log());
      assertEquals("false", missing.lines().get(0), missing.log());
      // A miss prints "false" and a second line whose text is not checked.
      assertEquals(2, missing.lines().size());
    }
  }

  /**
   * SAPControl itself was started with SAPControl.PASSWORD, so any other sidadm password is
   * refused.
   */
  @Test
  void aWrongSidadmPasswordIsRefusedByTheService() throws Exception {
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result result = sapControl.run("Wrong1", "HDB_CMD_CLAZZ_NAME=DOES_DATA_BACKUP_EXIST",
          "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");

      // A refused login ends with exit code 1 and no output lines. Only the log carries the HTTP
      // 401 status.
      assertEquals(1, result.exitCode());
      assertEquals(List.of(), result.lines());
      assertTrue(result.log().contains("HTTP status code 401: Unauthorized"), result.log());
    }
  }
}
