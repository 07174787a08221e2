package com.sap.hdb.core.main.cmd;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The arguments that point HdbCmdMain at the stand-in database server of stubs/ (stubs/target/ngdbc.jar)
 * and the landscape it plays (stubs/hdb/landscape.properties): SID TST, instance number 00, SYSTEMDB
 * on 30013 and the tenant TST on 30015.
 */
public final class StandinDatabase {

  public static final String SID = "TST";
  public static final String INSTANCE_NUMBER = "00";
  /** Password of SYSTEM in the tenant TST. */
  public static final String SYSTEM_PASSWORD = "Tenant01";
  /** Password of SYSTEM in SYSTEMDB. */
  public static final String SYSTEMDB_SYSTEM_PASSWORD = "SystemDb1";

  private StandinDatabase() {
  }

  /** The given arguments, then host, instance number, SID, SYSTEM's password of the tenant and JDBC_PATH. */
  public static String[] tenant(String... args) {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of("DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + INSTANCE_NUMBER, "DATABASE_SID=" + SID,
        "DATABASE_SYSTEM_USER_PASSWORD=" + SYSTEM_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH));
    return all.toArray(new String[0]);
  }

  /** The given arguments, then host, instance number, SID SYSTEMDB, SYSTEM's password of SYSTEMDB and JDBC_PATH. */
  public static String[] systemDatabase(String... args) {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of("DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + INSTANCE_NUMBER, "DATABASE_SID=SYSTEMDB",
        "DATABASE_SYSTEM_USER_PASSWORD=" + SYSTEMDB_SYSTEM_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH));
    return all.toArray(new String[0]);
  }

  /**
   * Makes the stand-in play another landscape in dir (before its first connect there): that of
   * stubs/hdb/landscape.properties with the given name=value settings changed or added.
   */
  public static void landscape(File dir, String... settings) throws IOException {
    Properties landscape = new Properties();
    try (Reader in = Files.newBufferedReader(new File(HdbCmd.ROOT, "stubs/src/main/resources/stubs/hdb/landscape.properties").toPath())) {
      landscape.load(in);
    }
    for (String setting : settings) {
      landscape.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
    }
    File file = new File(dir, "hdbstub/hdb/landscape.properties");
    file.getParentFile().mkdirs();
    try (Writer out = Files.newBufferedWriter(file.toPath())) {
      landscape.store(out, null);
    }
  }

  /** The given arguments (the user and password to log on with), then host, instance number, SID and JDBC_PATH. */
  public static String[] tenantAs(String... args) {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of("DATABASE_HOSTNAME=localhost", "INSTANCE_NUMBER=" + INSTANCE_NUMBER, "DATABASE_SID=" + SID,
        "JDBC_PATH=" + HdbCmd.JDBC_PATH));
    return all.toArray(new String[0]);
  }
}
