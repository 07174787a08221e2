package com.sap.hdb.core.main.cmd.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GET_TENANT_CLIENT_PKI against a stand-in database server of version 2.00.060, which has client PKI. */
class TenantClientPkiIT {

  @TempDir
  File dir;

  @Test
  void theRootCertificateIsCreatedAndWritten() throws Exception {
    File landscape = new File(dir, "hdbstub/hdb/landscape.properties");
    landscape.getParentFile().mkdirs();
    Files.writeString(landscape.toPath(), Files.readString(new File(HdbCmd.ROOT, "stubs/src/main/resources/stubs/hdb/landscape.properties")
        .toPath()).replaceAll("(?m)^version=.*$", "version=2.00.060.00.1650000000"));
    HdbCmd.Result on = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=ALTER SYSTEM ALTER "
        + "CONFIGURATION ('global.ini', 'SYSTEM') SET ('communication', 'sslclientpki') = 'on' WITH RECONFIGURE"));
    assertEquals(List.of("true", "0"), on.lines(), on.stderr() + on.log());

    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=GET_TENANT_CLIENT_PKI", "ENCRYPT=true"));

    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    assertEquals("true", result.lines().get(0), result.lines().toString());
    assertEquals("-----BEGIN CERTIFICATE-----", result.lines().get(1));
    assertEquals("-----END CERTIFICATE-----", result.lines().get(result.lines().size() - 1));
    assertEquals(result.lines().subList(1, result.lines().size()), Files.readAllLines(new File(dir, "clientpki_TST.cer").toPath()));
  }
}
