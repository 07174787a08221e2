/*
 * Asks the landscape commands for the SID, container mode, hosts, connect addresses, SQL ports,
 * liveCache node and time-zone match. A test that needs a landscape other than the
 * multiple-container system with tenant TST first calls StandinDatabase.landscape. Most tests go
 * through run. The two that pass their own connection arguments call HdbCmd directly, to read the
 * exit code and stderr or to reach an instance where no database answers.
 */
package com.sap.hdb.core.main.cmd.landscape;

import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that describe the database landscape (SID, container mode, hosts, connect addresses,
 * SQL ports, liveCache node, time zones) against the stand-in database server: its multiple-container
 * system, and the single-container, scale-out and liveCache landscapes it plays when told so.
 */
class DatabaseLandscapeIT {

  @TempDir
  File dir;

  @Test
  void theTenantOfTheMultipleContainerSystem() throws Exception {
    assertEquals(List.of("TST"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_DATABASE_SID"));
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=IS_MULTI_DB"));
    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=IS_SCALE_OUT_SYSTEM"));
  }

  /** The tenant answers on 30041: the multiple-container variants take its port from SYSTEMDB. */
  @Test
  void connectAddressesOfATenantComeFromTheSystemDatabase() throws Exception {
    // 3NN41 with the instance number 00 gives the port 30041 asserted below.
    StandinDatabase.landscape(dir, "port.TST=3NN41");

    assertEquals(List.of("30041"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_SQL_PORT_ON_MULTI_DB"));
    // The plain and _MULTI_DB variants must give the same hosts, and the same host:port pairs.
    assertEquals(List.of("hdbhost"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS"));
    assertEquals(List.of("hdbhost"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS_MULTI_DB"));
    assertEquals(List.of("hdbhost:30041"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS_AND_PORTS"));
    assertEquals(List.of("hdbhost:30041"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS_AND_PORTS_MULTI_DB"));
  }

  @Test
  void aTenantThatDoesNotExistHasNoConnectHosts() throws Exception {
    // The connection arguments are built by hand so that DATABASE_SID can be NOPE, a tenant that
    // is not there.
    HdbCmd.Result result = HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS_MULTI_DB", "DATABASE_HOSTNAME=localhost",
        "INSTANCE_NUMBER=00", "DATABASE_SID=NOPE", "DATABASE_SYSTEM_USER_PASSWORD=" + StandinDatabase.SYSTEM_PASSWORD,
        StandinDatabase.SYSTEMDB_PASSWORD, "JDBC_PATH=" + HdbCmd.JDBC_PATH);

    assertEquals(1, result.exitCode(), result.lines().toString());
    assertTrue(result.stderr().contains("NOPE, Database tenant does not exist!"), result.stderr());
  }

  @Test
  void aSingleContainerSystem() throws Exception {
    StandinDatabase.landscape(dir, "mode=single", "databases=TST");

    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=IS_MULTI_DB"));
    assertEquals(List.of("hdbhost"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS_SINGLE_DB"));
    // The single-container system answers on 30015.
    assertEquals(List.of("hdbhost:30015"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_CONNECT_HOSTS_AND_PORTS_SINGLE_DB"));
  }

  @Test
  void aScaleOutSystem() throws Exception {
    StandinDatabase.landscape(dir, "workers=hdbworker");

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=IS_SCALE_OUT_SYSTEM"));
    assertEquals(List.of("hdbhost", "hdbworker"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_ALL_DATABASE_HOSTS"));
    // Set.copyOf compares the tenant's hosts without order, unlike the list for
    // GET_ALL_DATABASE_HOSTS.
    assertEquals(Set.of("hdbhost", "hdbworker"), Set.copyOf(run(dir, "HDB_CMD_CLAZZ_NAME=GET_ALL_DATABASE_HOSTS_FOR_TENANT",
        StandinDatabase.SYSTEMDB_PASSWORD)));
  }

  /** A database that does not answer yet is taken as one still to be installed on the host entered. */
  @Test
  void withoutDatabaseTheEnteredHostIsTheOnlyOne() throws Exception {
    // INSTANCE_NUMBER=01 reaches no database, so the only host is the entered localhost.
    assertEquals(List.of("localhost"), HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=GET_ALL_DATABASE_HOSTS", "DATABASE_HOSTNAME=localhost",
        "INSTANCE_NUMBER=01", "DATABASE_SID=TST", "DATABASE_SYSTEM_USER_PASSWORD=" + StandinDatabase.SYSTEM_PASSWORD,
        "JDBC_PATH=" + HdbCmd.JDBC_PATH).lines());
  }

  @Test
  void theLiveCacheNode() throws Exception {
    StandinDatabase.landscape(dir, "livecache_store=SHARED");

    // The lines are the host, the store given as livecache_store, and the port 30015.
    assertEquals(List.of("hdbhost", "SHARED", "30015"), run(dir, "HDB_CMD_CLAZZ_NAME=GET_LIVECACHE_NODE"));
  }

  /** The database hosts keep UTC (offset 0): the time zone of the program must match it. */
  @Test
  void timeZonesOfProgramAndDatabaseMustMatch() throws Exception {
    assertEquals(List.of("true", "The time zones of the application server and the database server match."),
        run(dir, Map.of("TZ", "UTC"), "HDB_CMD_CLAZZ_NAME=CHECK_TIME_ZONES"));

    // Asia/Tokyo is nine hours ahead of GMT: 9 × 3600 = 32400 seconds, the offset quoted in the
    // message.
    List<String> tokyo = run(dir, Map.of("TZ", "Asia/Tokyo"), "HDB_CMD_CLAZZ_NAME=CHECK_TIME_ZONES");
    assertEquals("false", tokyo.get(0));
    assertTrue(tokyo.get(1).contains("offset from GMT: 32400) doesn't match the time zone of the database server (UTC"), tokyo.get(1));
  }
}
