/*
 * Asks whether dir exists, which JUnit creates, and whether hdbbackint inside it exists, which the
 * test never creates.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DOES_BACKINT_FOLDER_EXIST lists the folder on the database host through OSExecute. */
class DoesBackintFolderExistIT {

  @TempDir
  File dir;

  @Test
  void tellsWhetherTheFolderExists() throws Exception {
    try (SAPControl sapControl = new SAPControl(dir)) {
      HdbCmd.Result found = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=DOES_BACKINT_FOLDER_EXIST",
          "DATABASE_BACKUP_LOCATION=" + dir);
      HdbCmd.Result missing = sapControl.run(SAPControl.PASSWORD, "HDB_CMD_CLAZZ_NAME=DOES_BACKINT_FOLDER_EXIST",
          "DATABASE_BACKUP_LOCATION=" + new File(dir, "hdbbackint"));

      // An existing folder yields the single line "true".
      assertEquals(List.of("true"), found.lines(), found.log());
      assertEquals("false", missing.lines().get(0), missing.log());
      // A missing folder yields "false" and one more line. That line's text is not checked.
      assertEquals(2, missing.lines().size());
    }
  }
}
