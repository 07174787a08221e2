/*
 * Drives the hdblcm-based install commands through the executables under stubs/bin given as
 * HDBLCMEXE. The first test installs a system with INSTALL_SERVER_HDBLCM and checks it with
 * GET_SYSTEMS, using InstallServerIT's HDBINSTEXE. It then updates a component in that system, so
 * the update relies on the install before it. The second test imports a delivery unit archive
 * through hdbupdreg and checks the log.
 */
package com.sap.hdb.core.main.cmd.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * INSTALL_SERVER_HDBLCM and INSTALL_HANA_COMPONENT with ARCHIVE_ACTION INSTALL_LOCAL and
 * INSTALL_LOCAL_DU, with HDBLCMEXE at the stand-ins stubs/bin/hdblcm and stubs/bin/hdbupdreg.
 */
class HdbLcmIT {

  private static final String HDBLCMEXE = "HDBLCMEXE=" + new File(HdbCmd.ROOT, "stubs/bin/hdblcm");
  /**
   * DATABASE is appended after each command's own arguments by concat.
   */
  private static final String[] DATABASE = { "DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=00",
      "DATABASE_SYSTEM_USER_PASSWORD=Manager1" };

  @TempDir
  File dir;

  private HdbCmd.Result installComponent(String componentRoot) throws Exception {
    return HdbCmd.run(dir, concat(DATABASE, "HDB_CMD_CLAZZ_NAME=INSTALL_HANA_COMPONENT", "ARCHIVE_ACTION=INSTALL_LOCAL", HDBLCMEXE,
        "INSTALLATION_COMPONENTS=afl", "COMPONENT_ROOT=" + componentRoot));
  }

  /**
   * Returns head followed by tail, so the command name given first in head stays the first
   * argument.
   */
  private static String[] concat(String[] tail, String... head) {
    List<String> all = new ArrayList<>(List.of(head));
    all.addAll(List.of(tail));
    return all.toArray(new String[0]);
  }

  @Test
  void aSystemInstalledByHdblcmGetsItsComponentsUpdated() throws Exception {
    HdbCmd.Result install = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=INSTALL_SERVER_HDBLCM", HDBLCMEXE, "DATABASE_SID=HDB",
        "INSTANCE_NUMBER=00", "INSTALLATION_COMPONENTS=server,client", "SAPMNT_DIRECTORY=/hana/shared",
        "DATABASE_HOSTNAME=hanahost", "SIDADM_PASSWORD=Sidadm12", "SAPADM_PASSWORD=Sapadm12", "DATABASE_SYSTEM_USER_PASSWORD=Manager1");
    List<String> systems = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=GET_SYSTEMS", InstallServerIT.HDBINSTEXE, "DELIM=;").lines();
    assertTrue(systems.get(0).startsWith("HDB;HDB;00;/hana/shared/HDB;"), systems.toString());

    // dir as COMPONENT_ROOT succeeds. A COMPONENT_ROOT naming a directory that was never created
    // makes the same command exit with 1.
    HdbCmd.Result update = installComponent(dir.getPath());
    assertEquals(List.of("true"), update.lines(), update.stderr() + update.log());

    assertEquals(1, installComponent(new File(dir, "missing").getPath()).exitCode());
  }

  @Test
  void aDeliveryUnitIsImportedByHdbupdreg() throws Exception {
    File archive = new File(dir, "DU1.tgz");
    // The content is arbitrary; the test only checks that the log names the archive's path.
    Files.writeString(archive.toPath(), "delivery unit");

    HdbCmd.Result result = HdbCmd.run(dir, concat(DATABASE, "HDB_CMD_CLAZZ_NAME=INSTALL_HANA_COMPONENT",
        "ARCHIVE_ACTION=INSTALL_LOCAL_DU", "HDBLCMEXE=" + new File(HdbCmd.ROOT, "stubs/bin/hdbupdreg"), "ARCHIVES=" + archive));

    assertEquals(List.of("true"), result.lines(), result.stderr() + result.log());
    assertTrue(result.log().contains("Importing delivery unit archive " + archive), result.log());
  }
}
