/*
 * The test writes the landscape version and switches sslclientpki on, then runs
 * GET_TENANT_CLIENT_PKI with encryption. It compares the printed PEM certificate with the file the
 * command writes into the directory.
 */
package com.sap.hdb.core.main.cmd.security;

import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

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
    // The landscape is written before any command runs, so the command sees this version.
    StandinDatabase.landscape(dir, "version=2.00.060.00.1650000000");
    sql(dir, "ALTER SYSTEM ALTER CONFIGURATION ('global.ini', 'SYSTEM') SET ('communication', 'sslclientpki') = 'on' WITH RECONFIGURE");

    List<String> lines = run(dir, "HDB_CMD_CLAZZ_NAME=GET_TENANT_CLIENT_PKI", "ENCRYPT=true");

    assertEquals("true", lines.get(0), lines.toString());
    assertEquals("-----BEGIN CERTIFICATE-----", lines.get(1));
    assertEquals("-----END CERTIFICATE-----", lines.get(lines.size() - 1));
    // Every printed line after the leading true must match the file clientpki_TST.cer line for
    // line.
    assertEquals(lines.subList(1, lines.size()), Files.readAllLines(new File(dir, "clientpki_TST.cer").toPath()));
  }
}
