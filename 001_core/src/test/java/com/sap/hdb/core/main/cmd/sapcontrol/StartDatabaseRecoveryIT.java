/*
 * One test recovers an existing backup and checks the trace and the running instance. The other
 * asks for a backup that is absent and checks the instance is left running.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * START_DATABASE_RECOVERY stops the instance, runs recoverSys.py (which refuses while it runs) and
 * starts it again.
 */
class StartDatabaseRecoveryIT {

  @TempDir
  File dir;

  @Test
  void stopsRecoversAndStarts() throws Exception {
    // The data file lies directly in dir, which is the DATABASE_BACKUP_LOCATION below.
    Files.writeString(new File(dir, "COMPLETE_databackup_0_1").toPath(), "data");
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY",
          "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");

      assertEquals(List.of("true", "SUCCESS"), result.lines(), result.log());
      // recoverStart.trc names the data file, which shows recoverSys.py was given this backup.
      assertTrue(sapControl.state("work/recoverStart.trc").contains("COMPLETE_databackup_0_1"));
      // No process in state GRAY means the instance was started again after the recovery.
      assertFalse(sapControl.state("processes").contains("GRAY"), sapControl.state("processes"));
    }
  }

  @Test
  void aMissingBackupLeavesTheInstanceRunning() throws Exception {
    // Nothing is written to dir here, so the COMPLETE backup is missing.
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=START_DATABASE_RECOVERY",
          "DATABASE_BACKUP_LOCATION=" + dir, "DATABASE_BACKUP_NAME=COMPLETE");

      // Only the first two lines are fixed, since a failure prints further lines.
      assertEquals(List.of("false", "BACKUP_DOES_NOT_EXIST"), result.lines().subList(0, 2), result.log());
      // The missing backup is reported without leaving the instance stopped.
      assertFalse(sapControl.state("processes").contains("GRAY"), sapControl.state("processes"));
    }
  }
}
