/*
 * Runs the HDI commands end to end through the StandinDatabase helpers and checks their output
 * lines, their exit code or rows read back with value. Each test gets its own dir. The helpers
 * abapSystem and groupWithContainer build the starting state first. Several tests then chain
 * commands so that a later one sees what an earlier one changed, such as HDI_CHECK after
 * HDI_CHECK_ENABLE, or HDI_LOCK with and without UNLOCK. Input files such as HdiContainers,
 * HdiContainersMap and HdiContainerRefs are written into dir before the command that reads them
 * runs.
 */
package com.sap.hdb.core.main.cmd.hdi;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SQL_USER;
import static com.sap.hdb.core.main.cmd.StandinDatabase.SYSTEMDB_PASSWORD;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HDI commands (HDI_*, *_HDI_*) against the stand-in database server, for the SQL user SAPABAP1
 * of an ABAP system of SAP_BASIS release 754, whose tables CVERS, CTS_HOT_CONFIG, CTS_AMHC_MAP and
 * CTS_AMHC_REF each test makes as that user.
 */
class HdiIT {

  /**
   * USER and PASSWORD are the first two elements of SQL_USER. They are passed to run as two
   * separate arguments wherever a command works as SAPABAP1.
   */
  private static final String USER = SQL_USER[0];
  private static final String PASSWORD = SQL_USER[1];
  /**
   * Client directory under HdbCmd.ROOT. It is passed as CLIENT_SOFTWARE_PATH, and its hdbuserstore
   * program is started directly by the hdbsql shadow test.
   */
  private static final File CLIENT = new File(HdbCmd.ROOT, "stubs/hdbclient");

  /** HDI_CHECK's lines once HDI is set up for SAPABAP1 in the group SAPABAP1. */
  private static final List<String> ENABLED = List.of("true", "CONTAINER_GROUP_NAME=SAPABAP1", "CONTAINER_GROUP_SET_IN_HTA=true",
      "DISERVER_IS_ACTIVE=true", "SAP_BASIS=754", "HTA_TABLE_EXISTS=true");

  /**
   * JUnit makes a new directory for each test, and every helper call gets this dir, so no test
   * sees files another test wrote.
   */
  @TempDir
  File dir;

  /** SAPABAP1 with CVERS and CTS_HOT_CONFIG, which names the group SAPABAP1 or, with null, none. */
  private void abapSystem(String htaGroup) throws Exception {
    // SAPABAP1 must exist first, because both tables are created with its credentials and so
    // belong to it.
    createSqlUser(dir);
    sql(dir, "CREATE COLUMN TABLE CVERS AS (SELECT 'SAP_BASIS' AS COMPONENT, '754' AS RELEASE FROM DUMMY)", USER, PASSWORD);
    // The WHERE clause decides whether the one row is kept. With htaGroup null the filter is 1 = 0
    // and CTS_HOT_CONFIG stays empty, so no group is set in HTA. The string concatenation still
    // yields the literal 'null' in the CAST, but that row is never selected.
    sql(dir, "CREATE COLUMN TABLE CTS_HOT_CONFIG AS (SELECT CAST('ALL' AS NVARCHAR(10)) AS CONFIG_SCOPE, "
        + "CAST('HDI_CONTAINER_GROUP' AS NVARCHAR(40)) AS NAME, CAST('" + htaGroup + "' AS NVARCHAR(256)) AS VALUE, "
        + "CAST(0 AS DECIMAL(15, 0)) AS CHANGED_AT, CAST('TEST' AS NVARCHAR(12)) AS CHANGED_BY FROM DUMMY WHERE "
        + (htaGroup == null ? "1 = 0" : "1 = 1") + ")", USER, PASSWORD);
  }

  /** SAPABAP1 with the API privileges of the group SAPABAP1 and its container C1. */
  private void groupWithContainer() throws Exception {
    createSqlUser(dir);
    // The group is created with SYSTEMDB's password and the command answers true and the group
    // name. Only after that is C1 created, as SAPABAP1, through the CREATE_CONTAINER procedure of
    // the schema _SYS_DI#SAPABAP1.
    assertEquals(List.of("true", "SAPABAP1"), run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_HDI_CONTAINER_GROUP_ADD_PRIVILEGES", USER,
        SYSTEMDB_PASSWORD));
    sql(dir, "CALL _SYS_DI#SAPABAP1.CREATE_CONTAINER('C1', _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)", USER, PASSWORD);
  }

  @Test
  void checkEnableCreatesTheGroupSetsItInHtaAndStartsTheDiserver() throws Exception {
    // With null, CTS_HOT_CONFIG is empty, so the first HDI_CHECK answers false: no group, not set
    // in HTA, and the diserver inactive.
    abapSystem(null);
    assertEquals(List.of("false", "CONTAINER_GROUP_NAME=null", "CONTAINER_GROUP_SET_IN_HTA=false", "DISERVER_IS_ACTIVE=false",
        "SAP_BASIS=754", "HTA_TABLE_EXISTS=true"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK", USER, PASSWORD));

    // HDI_CHECK_ENABLE gets both HDI_SET_CONTAINER_GROUP_IN_HTA=true and SYSTEMDB's password. The
    // plain HDI_CHECK after it must give the same ENABLED lines, so the changes outlast the
    // command.
    assertEquals(ENABLED, run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK_ENABLE", USER, PASSWORD, "HDI_SET_CONTAINER_GROUP_IN_HTA=true",
        SYSTEMDB_PASSWORD));
    assertEquals(ENABLED, run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK", USER, PASSWORD));
  }

  @Test
  void repairPrivilegesGrantsTheGroupOfTheHtaEntryToTheUser() throws Exception {
    abapSystem("SAPABAP1");
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=TURN_ON_HDI_MULTI_DB", SYSTEMDB_PASSWORD));
    // The group is created with sql called without SAPABAP1's arguments, although CTS_HOT_CONFIG
    // already names it. HDI_CHECK therefore still answers false before the repair.
    sql(dir, "CALL \"_SYS_DI\".\"CREATE_CONTAINER_GROUP\"('SAPABAP1', _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)");
    assertEquals("false", run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK", USER, PASSWORD).get(0));

    // The repair's own output is not asserted; only the HDI_CHECK after it must show ENABLED.
    run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK_REPAIR_PRIVILEGES", USER, PASSWORD);
    assertEquals(ENABLED, run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK", USER, PASSWORD));
  }

  @Test
  void containerGroupsGetFreeNamesAndAreDroppedWithTheirContainers() throws Exception {
    groupWithContainer();
    // This second request passes no SYSTEMDB password and gets SAPABAP1_HDI_1, since SAPABAP1 is
    // taken. Compare withTheDiserverDownAndNoSystemDbPasswordNoGroupIsCreated, where no group
    // exists beforehand and the same call fails.
    assertEquals(List.of("true", "SAPABAP1_HDI_1"), run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_HDI_CONTAINER_GROUP_ADD_PRIVILEGES", USER));
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_EXIST", USER));

    // The group SAPABAP1 still holds C1 when it is dropped. HDI_EXIST turns false only after both
    // groups are gone.
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DROP_HDI_CONTAINER_GROUP", USER, PASSWORD,
        "HDI_CONTAINER_GROUP_NAME=SAPABAP1"));
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DROP_HDI_CONTAINER_GROUP", USER, PASSWORD,
        "HDI_CONTAINER_GROUP_NAME=SAPABAP1_HDI_1"));
    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_EXIST", USER));
  }

  @Test
  void withTheDiserverDownAndNoSystemDbPasswordNoGroupIsCreated() throws Exception {
    createSqlUser(dir);
    // With no prior group and no SYSTEMDB password, the answer is false plus the reason
    // SYSTEM_DATABASE_SYSTEM_PASSWORD_MISSING.
    assertEquals(List.of("false", "SYSTEM_DATABASE_SYSTEM_PASSWORD_MISSING"),
        run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_HDI_CONTAINER_GROUP_ADD_PRIVILEGES", USER));
  }

  @Test
  void turnOnHdiSingleDbStartsTheDiserver() throws Exception {
    // Switches to a single-container landscape with the one database TST before any command runs.
    StandinDatabase.landscape(dir, "mode=single", "databases=TST");

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=TURN_ON_HDI_SINGLE_DB"));
    // Counts active diserver services. 1 means the command left exactly one running.
    assertEquals("1", value(dir, "SELECT COUNT(*) FROM M_SERVICES WHERE SERVICE_NAME = 'diserver' AND ACTIVE_STATUS = 'YES'"));
  }

  /** SAP_BASIS 750 needs no container group: HDI_CHECK_ENABLE starts the diserver itself. */
  @Test
  void checkEnableReportsTheDiserverItStartedOnASingleContainerSystem() throws Exception {
    StandinDatabase.landscape(dir, "mode=single", "databases=TST");
    createSqlUser(dir);
    sql(dir, "CREATE COLUMN TABLE CVERS AS (SELECT 'SAP_BASIS' AS COMPONENT, '750' AS RELEASE FROM DUMMY)", USER, PASSWORD);

    // Index 3 is the fourth line, DISERVER_IS_ACTIVE, in the same order as in ENABLED. No
    // CTS_HOT_CONFIG table or group is made here.
    assertEquals("DISERVER_IS_ACTIVE=true", run(dir, "HDB_CMD_CLAZZ_NAME=HDI_CHECK_ENABLE", USER, PASSWORD).get(3));
  }

  @Test
  void lockRevokesMakeAndWriteOnTheContainersAndUnlockGrantsThemBack() throws Exception {
    groupWithContainer();
    // Counts EXECUTE grants to SAPABAP1 on the procedures MAKE and WRITE in C1#DI. 2 means both
    // are granted, 0 means both are revoked.
    String makeAndWrite = "SELECT COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'SAPABAP1' AND SCHEMA_NAME = 'C1#DI' "
        + "AND OBJECT_NAME IN ('MAKE', 'WRITE') AND PRIVILEGE = 'EXECUTE'";
    assertEquals("2", value(dir, makeAndWrite));

    // HDI_LOCK without ADD_OPTIONS locks; the same call with ADD_OPTIONS=UNLOCK below grants both
    // back.
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_LOCK", USER, PASSWORD, "HDI_CONTAINER_GROUP_NAME=SAPABAP1"));
    assertEquals("0", value(dir, makeAndWrite));
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_LOCK", USER, PASSWORD, "HDI_CONTAINER_GROUP_NAME=SAPABAP1",
        "ADD_OPTIONS=UNLOCK"));
    assertEquals("2", value(dir, makeAndWrite));
  }

  /** With the diserver stopped the revoke fails: the lock fails, and the container stays writable. */
  @Test
  void lockFailsWhenTheContainersStayWritable() throws Exception {
    groupWithContainer();
    // Setting the diserver instances to 0 stops it before the lock is tried.
    sql(dir, "ALTER SYSTEM ALTER CONFIGURATION ('daemon.ini', 'SYSTEM') SET ('diserver', 'instances') = '0' WITH RECONFIGURE");

    // HdbCmd.run is called directly with the tenant arguments so that the exit code, 1, can be
    // read instead of the lines.
    assertEquals(1, HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=HDI_LOCK", USER, PASSWORD,
        "HDI_CONTAINER_GROUP_NAME=SAPABAP1")).exitCode());
    assertEquals("2", value(dir, "SELECT COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'SAPABAP1' AND SCHEMA_NAME = 'C1#DI' "
        + "AND OBJECT_NAME IN ('MAKE', 'WRITE') AND PRIVILEGE = 'EXECUTE'"));
  }

  /** The group admin privileges of the group SAPABAP1 and the container user privilege on C1 of SAPABAP1SHD. */
  private static final String SHADOW_PRIVILEGES = "SELECT COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'SAPABAP1SHD' "
      + "AND GRANTOR = '_SYS_DI' AND SCHEMA_NAME IN ('_SYS_DI#SAPABAP1', 'C1#DI')";

  @Test
  void shadowUserGetsTheGroupAndContainerPrivilegesOverJdbc() throws Exception {
    groupWithContainer();
    // The first line names the group and each further line a container. The grant command below
    // reads this file from dir.
    Files.write(new File(dir, "HdiContainers").toPath(), List.of("HDI_CONTAINER_GROUP=SAPABAP1", "C1"));

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=GRANT_HDI_PRIVILEGES_SHADOW", USER, PASSWORD));
    // 8 is the number of grants by _SYS_DI to SAPABAP1SHD in the group's schema and in C1#DI
    // together.
    assertEquals("8", value(dir, SHADOW_PRIVILEGES));
  }

  @Test
  void shadowUserGetsTheGroupAndContainerPrivilegesThroughHdbsql() throws Exception {
    groupWithContainer();
    Files.write(new File(dir, "HdiContainers").toPath(), List.of("HDI_CONTAINER_GROUP=SAPABAP1", "C1"));
    // SAPABAP1SHD gets the password Shadow12, the same one stored under UPGSHDKEY below. The
    // userstore for SAPABAP1 is created in CLIENT.
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER", "DATABASE_SQL_USER_NAME=SAPABAP1SHD", "DATABASE_SQL_USER_PASSWORD=Shadow12");
    run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_USERSTORE", "CLIENT_SOFTWARE_PATH=" + CLIENT, "USERSTORE_ENV=localhost:30015", USER, PASSWORD);
    // the shadow user's key, which the upgrade sets up
    ProcessBuilder key = new ProcessBuilder(new File(CLIENT, "hdbuserstore").getPath(), "SET", "UPGSHDKEY", "localhost:30015",
        "SAPABAP1SHD", "Shadow12").directory(dir).inheritIO().redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
    // HDB_STUB_HOME points hdbuserstore at the hdbstub directory under dir. Stdin comes from
    // /dev/null, so the process cannot wait for input.
    key.environment().put("HDB_STUB_HOME", new File(dir, "hdbstub").getAbsolutePath());
    // The key must be stored, with exit code 0, before the grant command runs.
    assertEquals(0, key.start().waitFor());

    // CLIENT is put first on PATH, and no user or password is passed. The only credentials are the
    // userstore keys set up above.
    assertEquals(List.of("true"), run(dir, Map.of("PATH", CLIENT + File.pathSeparator + System.getenv("PATH")),
        "HDB_CMD_CLAZZ_NAME=GRANT_HDI_PRIVILEGES_SHADOW", "USE_HDBUSERSTORE_KEY=true", "CLIENT_SOFTWARE_PATH=" + CLIENT));
    assertEquals("8", value(dir, SHADOW_PRIVILEGES));
  }

  @Test
  void supportUserGetsAccessToTheContainersAndAKeyUntilItIsDropped() throws Exception {
    groupWithContainer();
    // The same arguments create the support user. With ADD_OPTIONS=DROP appended, they drop it.
    String[] support = { "HDB_CMD_CLAZZ_NAME=HDI_CREATE_SUPPORT_USER", USER, PASSWORD, "HDI_CONTAINER_GROUP_NAME=SAPABAP1",
        "CLIENT_SOFTWARE_PATH=" + CLIENT };

    assertEquals(List.of("true"), run(dir, support));
    // 4 grants by _SYS_DI on the schema C1 to SUM_HDI_CONTAINER_SUPPORT_USER.
    assertEquals("4", value(dir, "SELECT COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'SUM_HDI_CONTAINER_SUPPORT_USER' "
        + "AND SCHEMA_NAME = 'C1' AND GRANTOR = '_SYS_DI'"));
    // The support key HDI_SUPPORT is looked up in the userstore of CLIENT.
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_USERSTORE_EXIST", "CLIENT_SOFTWARE_PATH=" + CLIENT,
        "USERSTORE_KEY_NAME=HDI_SUPPORT"));

    // A mutable copy is needed, because List.of gives an unmodifiable list and ADD_OPTIONS must be
    // appended.
    List<String> drop = new ArrayList<>(List.of(support));
    drop.add("ADD_OPTIONS=DROP");
    assertEquals(List.of("true"), run(dir, drop.toArray(new String[0])));
    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_DATABASE_SQL_USER_EXIST",
        "DATABASE_SQL_USER_NAME=SUM_HDI_CONTAINER_SUPPORT_USER"));
    // a user that is gone already is no error
    assertEquals(List.of("true"), run(dir, drop.toArray(new String[0])));
  }

  @Test
  void migrateDeploysTheExportedContainersOnTheTargetAndExportsThemOnTheSource() throws Exception {
    // Builds a system whose group SAPABAP1 is set in HTA. CTS_AMHC_MAP maps LC1 to C1, and
    // CTS_AMHC_REF gives LC1 a reference to SAP_ABAP of type S.
    abapSystem("SAPABAP1");
    sql(dir, "CREATE COLUMN TABLE CTS_AMHC_MAP AS (SELECT 'LC1' AS LOGICAL_CONTAINER_NAME, 'C1' AS PHYSICAL_CONTAINER_NAME FROM DUMMY)",
        USER, PASSWORD);
    sql(dir, "CREATE COLUMN TABLE CTS_AMHC_REF AS (SELECT 'LC1' AS LOGICAL_CONTAINER_NAME, 'SAP_ABAP' AS REF_LOGICAL_CONTAINER_NAME, "
        + "'S' AS REF_TYPE FROM DUMMY)", USER, PASSWORD);
    // what a source system exported: the folder src/ and the file src/t.hdbtable of the container C1
    sql(dir, "CREATE COLUMN TABLE SUM_HDI_DEPLOYED AS (SELECT 'LC1' AS LOGICAL_CONTAINER_NAME, 0 AS PATH_NUMBER, 'src/' AS PATH, "
        + "'C1' AS PHYSICAL_CONTAINER_NAME, CAST(NULL AS BLOB) AS CONTENT FROM DUMMY UNION ALL "
        + "SELECT 'LC1', 1, 'src/t.hdbtable', 'C1', X'434f4c554d4e' FROM DUMMY)", USER, PASSWORD);
    // The map and refs files begin with a header line naming their columns between ### marks. Each
    // following line is one comma-separated row.
    File containers = new File(dir, "HdiContainers");
    Files.write(containers.toPath(), List.of("HDI_CONTAINER_GROUP=SAPABAP1", "C1"));
    Files.write(new File(dir, "HdiContainersMap").toPath(), List.of("###LOGICAL_CONTAINER_NAME,PHYSICAL_CONTAINER_NAME###",
        "LC1,C1"));
    Files.write(new File(dir, "HdiContainerRefs").toPath(), List.of(
        "###LOGICAL_CONTAINER_NAME,REF_LOGICAL_CONTAINER_NAME,REF_TYPE###", "LC1,SAP_ABAP,S"));

    // The target run needs SYSTEMDB's password and ADD_OPTIONS=TARGET.
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_MIGRATE", USER, PASSWORD, "ADD_OPTIONS=TARGET",
        SYSTEMDB_PASSWORD));

    // the source run reads the deployed files back: only the file was deployed
    Files.delete(containers.toPath());
    // Without ADD_OPTIONS this is the source run. It writes HdiContainers anew with the same group
    // and container it was deleted with.
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=HDI_MIGRATE", USER, PASSWORD));
    assertEquals(List.of("HDI_CONTAINER_GROUP=SAPABAP1", "C1"), Files.readAllLines(containers.toPath()));
    // Joins MIN(PATH) and COUNT(*) into one value. The export had two rows, src/ and
    // src/t.hdbtable; the result is src/t.hdbtable with a count of 1.
    assertEquals("src/t.hdbtable 1", value(dir, "SELECT MIN(PATH) || ' ' || COUNT(*) FROM SAPABAP1.SUM_HDI_DEPLOYED"));
  }

  /** Two containers that reference each other can never be deployed: the target run fails. */
  @Test
  void migrateFailsOnTheTargetWhenContainersWaitForEachOther() throws Exception {
    abapSystem("SAPABAP1");
    // Only LC1 has an exported row, the folder src/. In HdiContainerRefs, LC1 references LC2 and
    // LC2 references LC1, both with type C.
    sql(dir, "CREATE COLUMN TABLE SUM_HDI_DEPLOYED AS (SELECT 'LC1' AS LOGICAL_CONTAINER_NAME, 0 AS PATH_NUMBER, 'src/' AS PATH, "
        + "'C1' AS PHYSICAL_CONTAINER_NAME, CAST(NULL AS BLOB) AS CONTENT FROM DUMMY)", USER, PASSWORD);
    Files.write(new File(dir, "HdiContainers").toPath(), List.of("HDI_CONTAINER_GROUP=SAPABAP1", "C1", "C2"));
    Files.write(new File(dir, "HdiContainersMap").toPath(), List.of("###LOGICAL_CONTAINER_NAME,PHYSICAL_CONTAINER_NAME###",
        "LC1,C1", "LC2,C2"));
    Files.write(new File(dir, "HdiContainerRefs").toPath(), List.of(
        "###LOGICAL_CONTAINER_NAME,REF_LOGICAL_CONTAINER_NAME,REF_TYPE###", "LC1,LC2,C", "LC2,LC1,C"));

    // HdbCmd.run is used to keep the exit code, the lines and the log. Lines and log form the
    // assert message, so a wrong exit code shows them.
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=HDI_MIGRATE", USER, PASSWORD,
        "ADD_OPTIONS=TARGET", SYSTEMDB_PASSWORD));
    assertEquals(1, result.exitCode(), result.lines() + result.log());
    assertEquals(List.of("false"), result.lines());
  }
}
