package com.sap.hdb.core.main.cmd.sapcontrol;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.sapcontrol.SAPControlStandIn;

/**
 * The SAPControl stand-in of stubs/, started in this JVM on a free port with its state in
 * hdbstub/ of the working directory, and HdbCmdMain runs against it.
 */
final class SAPControl implements AutoCloseable {

  static final String PASSWORD = "Adm1nPw";

  private final File dir;
  private final SAPControlStandIn standIn;

  SAPControl(File dir) throws Exception {
    this.dir = dir;
    this.standIn = new SAPControlStandIn(Map.of("PORT", "0", "SIDADM_ID", "hdbadm", "SIDADM_PASSWORD", PASSWORD,
        "HDB_STUB_HOME", new File(dir, "hdbstub").getPath()));
  }

  /** Runs HdbCmdMain in dir with the service's URL, SIDADM_ID and the given SIDADM_PASSWORD. */
  HdbCmd.Result run(String sidadmPassword, String... args) throws Exception {
    List<String> all = new ArrayList<>(List.of("SAP_CONTROL_WSDL_URL=" + standIn.getWsdlUrl(), "SIDADM_ID=hdbadm",
        "SIDADM_PASSWORD=" + sidadmPassword));
    all.addAll(List.of(args));
    return HdbCmd.run(dir, all.toArray(new String[0]));
  }

  /** A file of the stand-in's state directory. */
  String state(String name) throws Exception {
    return Files.readString(new File(dir, "hdbstub/sapcontrol/" + name).toPath());
  }

  @Override
  public void close() {
    standIn.stop();
  }
}
