/*
 * Runs GET_DEFAULT_DATA_BACKUP_LOCATION with the SYSTEMDB password and checks that it prints true
 * and then backup/data under stubs/instance of HdbCmd.ROOT.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GET_DEFAULT_DATA_BACKUP_LOCATION reads basepath_databackup ($(DIR_INSTANCE)/backup/data) from
 * SYSTEMDB of the stand-in database server and puts in DIR_INSTANCE of the SAPControl stand-in
 * (stubs/instance).
 */
class DataBackupLocationIT {

  @TempDir
  File dir;

  @Test
  void theDefaultLocationLiesInTheInstanceDirectory() throws Exception {
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=GET_DEFAULT_DATA_BACKUP_LOCATION",
          StandinDatabase.SYSTEMDB_PASSWORD));

      // Exactly two lines, checked first so the get(1) below cannot fail with an index error.
      assertEquals(2, result.lines().size(), result.stderr() + result.log());
      assertEquals("true", result.lines().get(0));
      // Both sides are made canonical, so "..", "." or links in ROOT or in the printed path do not
      // make equal locations compare unequal.
      assertEquals(new File(HdbCmd.ROOT, "stubs/instance/backup/data").getCanonicalPath(),
          new File(result.lines().get(1)).getCanonicalPath());
    }
  }
}
