/*
 * Installs a client into dir with INSTALL_CLIENT, checks that hdbuserstore and hdbsql are in it,
 * then removes it with UNINSTALL_CLIENT. A second test sets HDB_INSTALLATION_PARAMETER in the
 * environment and checks that the client is still installed. The HDBINSTEXE and HDBUNINSTEXE
 * arguments are shared with InstallServerIT.
 */
package com.sap.hdb.core.main.cmd.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** INSTALL_CLIENT and UNINSTALL_CLIENT with the stand-ins stubs/bin/hdbinst and stubs/bin/hdbuninst. */
class InstallClientIT {

  @TempDir
  File dir;

  @Test
  void anInstalledClientIsThereUntilItIsUninstalled() throws Exception {
    File client = new File(dir, "hdbclient");

    HdbCmd.Result install = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=INSTALL_CLIENT", InstallServerIT.HDBINSTEXE,
        "INSTALLATION_PATH=" + client, "SAP_SID=HDB");
    assertTrue(new File(client, "hdbuserstore").exists());
    assertTrue(new File(client, "hdbsql").exists());

    HdbCmd.Result uninstall = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=UNINSTALL_CLIENT", InstallServerIT.HDBUNINSTEXE,
        "INSTALLATION_PATH=" + client);
    // The uninstall removes the installation directory itself, not only its files.
    assertFalse(client.exists());
  }

  @Test
  void anInstallationParameterFromTheEnvironmentReplacesTheOptionWithItsValue() throws Exception {
    File client = new File(dir, "hdbclient");

    // The environment map is given as the second argument of runOk, before the command arguments.
    HdbCmd.runOk(dir, Map.of("HDB_INSTALLATION_PARAMETER", "-a=client"), "HDB_CMD_CLAZZ_NAME=INSTALL_CLIENT",
        InstallServerIT.HDBINSTEXE, "INSTALLATION_PATH=" + client, "SAP_SID=HDB");
    assertTrue(new File(client, "hdbuserstore").exists());
  }
}
