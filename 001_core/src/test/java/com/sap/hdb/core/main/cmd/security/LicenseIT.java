/*
 * IS_VALID_SAP_LICENSE checks only the file's first line and needs no database.
 * INSTALL_HANA_LICENSE sends the file to the tenant, where it is refused.
 */
package com.sap.hdb.core.main.cmd.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * IS_VALID_SAP_LICENSE and INSTALL_HANA_LICENSE with a license file that holds no key; the stand-in database server
 * refuses every license.
 */
class LicenseIT {

  @TempDir
  File dir;

  @Test
  void aFileIsALicenseOnlyWithItsFirstLine() throws Exception {
    // HdbCmd.file writes the text into dir and returns the file.
    File license = HdbCmd.file(dir, "license.txt", "----- Begin SAP License -----\nSAPSYSTEM=TST\n");
    assertEquals(List.of("true"), HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_VALID_SAP_LICENSE", "SAP_LICENSE_FILE=" + license).lines());

    // The same name is written again, so license now points at text without the header line.
    HdbCmd.file(dir, "license.txt", "SAPSYSTEM=TST\n");
    // An invalid file prints "false" and the message naming the expected first line.
    assertEquals(List.of("false", "Invalid SAP license. Expected '----- Begin SAP License -----' as first line."),
        HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=IS_VALID_SAP_LICENSE", "SAP_LICENSE_FILE=" + license).lines());
  }

  @Test
  void aLicenseTheDatabaseRefusesEndsWithExitCodeOne() throws Exception {
    File license = HdbCmd.file(dir, "license.txt", "----- Begin SAP License -----\nSAPSYSTEM=TST\n");

    // A file that passes the header check still goes through SET SYSTEM LICENSE, which the
    // database refuses.
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=INSTALL_HANA_LICENSE",
        "SAP_LICENSE_FILE=" + license));

    // The refusal ends with exit code 1, reports on stderr the failing SQL command and "invalid
    // license", and prints no lines.
    assertEquals(1, result.exitCode());
    assertTrue(result.stderr().contains("Error during execution of SQL command: SET SYSTEM LICENSE"), result.stderr());
    assertTrue(result.stderr().contains("invalid license"), result.stderr());
    assertEquals(List.of(), result.lines());
  }
}
