/*
 * Installs a server system through the executables under stubs/bin, checks it with the commands
 * that read hdbinst --list_systems, and removes it. The installer's files go under dir, so the
 * order of the calls matters. The first test lists the system after the install, then lists again
 * after the uninstall and expects nothing. The second test installs the same SID twice and expects
 * the second install to fail.
 */
package com.sap.hdb.core.main.cmd.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * INSTALL_SERVER, the commands that read hdbinst --list_systems, and UNINSTALL_SERVER, with
 * HDBINSTEXE and HDBUNINSTEXE at the stand-ins stubs/bin/hdbinst and stubs/bin/hdbuninst.
 */
class InstallServerIT {

  /**
   * Package-private so that HdbLcmIT and InstallClientIT pass the same executables.
   */
  static final String HDBINSTEXE = "HDBINSTEXE=" + new File(HdbCmd.ROOT, "stubs/bin/hdbinst");
  static final String HDBUNINSTEXE = "HDBUNINSTEXE=" + new File(HdbCmd.ROOT, "stubs/bin/hdbuninst");

  @TempDir
  File dir;

  private HdbCmd.Result install(String sid, String number) throws Exception {
    return HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=INSTALL_SERVER", HDBINSTEXE, "DATABASE_SID=" + sid, "INSTANCE_NUMBER=" + number,
        "SAPMNT_DIRECTORY=/hana/shared", "DATABASE_HOSTNAME=hanahost", "SIDADM_PASSWORD=Sidadm12",
        "DATABASE_SYSTEM_USER_PASSWORD=Manager1");
  }

  /**
   * The output lines of a command run through runOk.
   */
  private List<String> lines(String... args) throws Exception {
    return HdbCmd.runOk(dir, args).lines();
  }

  @Test
  void anInstalledSystemIsListedUntilItIsUninstalled() throws Exception {
    HdbCmd.Result installed = install("HDB", "00");
    assertEquals(0, installed.exitCode(), installed.stderr() + installed.log());

    List<String> systems = lines("HDB_CMD_CLAZZ_NAME=GET_SYSTEMS", HDBINSTEXE, "DELIM=;");
    assertEquals(1, systems.size(), systems.toString());
    // Only the prefix of the line is compared; the fields after the host are not checked.
    assertTrue(systems.get(0).startsWith("HDB;HDB;00;/hana/shared/HDB;HDB_ALONE;hanahost;"), systems.get(0));
    assertTrue(lines("HDB_CMD_CLAZZ_NAME=GET_INSTANCE", HDBINSTEXE, "DATABASE_SID=HDB", "INSTANCE_TYPE=HDB", "DELIM=|")
        .get(0).startsWith("HDB|HDB|00|/hana/shared/HDB|HDB_ALONE|hanahost|"));
    // With 00 taken the next free number is 01. After the uninstall, 00 is free again.
    assertEquals(List.of("01"), lines("HDB_CMD_CLAZZ_NAME=GET_NEXT_FREE_INSTANCE_NUMBER", HDBINSTEXE));
    assertEquals(List.of("true"), lines("HDB_CMD_CLAZZ_NAME=DOES_INSTANCE_EXIST", HDBINSTEXE, "DATABASE_SID=HDB", "INSTANCE_TYPE=HDB"));
    assertEquals(List.of("true"), lines("HDB_CMD_CLAZZ_NAME=DOES_INSTANCE_GROUP_EXIST_FOR_SID", HDBINSTEXE, "DATABASE_SID=HDB"));

    HdbCmd.Result uninstall = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=UNINSTALL_SERVER", HDBUNINSTEXE, "DATABASE_SID=HDB");
    // The uninstall is passed --keep_user, which the log shows.
    assertTrue(uninstall.log().contains("--keep_user"), uninstall.log());

    assertEquals(List.of(), lines("HDB_CMD_CLAZZ_NAME=GET_SYSTEMS", HDBINSTEXE, "DELIM=;"));
    assertEquals(List.of("false"), lines("HDB_CMD_CLAZZ_NAME=DOES_INSTANCE_GROUP_EXIST_FOR_SID", HDBINSTEXE, "DATABASE_SID=HDB"));
    assertEquals(List.of("00"), lines("HDB_CMD_CLAZZ_NAME=GET_NEXT_FREE_INSTANCE_NUMBER", HDBINSTEXE));
  }

  @Test
  void aFailedInstallationEndsWithExitCodeOneAndNamesTheInstallersLog() throws Exception {
    assertEquals(0, install("HDB", "00").exitCode());

    // A second install of SID HDB, with instance 01, must fail.
    HdbCmd.Result again = install("HDB", "01");

    assertEquals(1, again.exitCode());
    // stderr names the installer's log under hdbstub/install in dir, whose file name begins with
    // hdbinst_.
    assertTrue(again.stderr().contains(new File(dir, "hdbstub/install/hdbinst_").getPath()), again.stderr());
  }
}
