package com.sap.hdb.core.main.cmd;

import java.util.ArrayList;
import java.util.List;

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
}
