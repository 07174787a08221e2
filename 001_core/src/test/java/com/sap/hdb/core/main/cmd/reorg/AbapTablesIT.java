package com.sap.hdb.core.main.cmd.reorg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that read or fill tables of the ABAP schema, as its SQL user: GET_SAP_RELEASE_FROM_DB,
 * IS_DECLUSTERING_COMPLETE, CLEANUP_LIVECACHE_CONNECTIONS, FILL_HANA_CONTENT_COMPONENT_TABLE and
 * FIX_CORRUPT_LOB_TABS. Each test creates its table through EXECUTE_SQL.
 */
class AbapTablesIT {

  private static final String[] SQL_USER = { "DATABASE_SQL_USER_NAME=SAPABAP1", "DATABASE_SQL_USER_PASSWORD=Abap1234" };

  @TempDir
  static File dir;

  @BeforeAll
  static void createSqlUser() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SQL_USER");
  }

  /** Runs the job as the SQL user and expects it to succeed. */
  private static HdbCmd.Result run(String... args) throws Exception {
    List<String> all = new ArrayList<>(List.of(args));
    all.addAll(List.of(SQL_USER));
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant(all.toArray(new String[0])));
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result;
  }

  private static String value(String query) throws Exception {
    List<String> lines = run("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL_GET_VALUE", "SQL_STMT=" + query).lines();
    assertEquals("true", lines.get(0), String.valueOf(lines));
    return lines.get(1);
  }

  @Test
  void theReleaseOfSapBasisIsReadFromCvers() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=CREATE TABLE CVERS AS SELECT * FROM (VALUES ('SAP_ABA', '75G', '0000'), "
        + "('SAP_BASIS', '757', '0002')) AS V(COMPONENT, RELEASE, EXTRELEASE)");

    assertEquals(List.of("true", "757", "2"), run("HDB_CMD_CLAZZ_NAME=GET_SAP_RELEASE_FROM_DB").lines());
  }

  @Test
  void aClusterTableLeftInDd02lMeansDeclusteringIsIncomplete() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=CREATE TABLE DD02L AS SELECT * FROM (VALUES ('T000', 'TRANSP'), "
        + "('CDCLS', 'CLUSTER'), ('CDHDR', 'TRANSP')) AS V(TABNAME, TABCLASS)");

    assertEquals(List.of("false", "SQL Query 'SELECT COUNT(TABNAME) FROM DD02L WHERE TABCLASS = 'CLUSTER'' for user SAPABAP1 "
        + "returned: 1 Check OSS-note 1914220 for further details!"), run("HDB_CMD_CLAZZ_NAME=IS_DECLUSTERING_COMPLETE").lines());
  }

  @Test
  void theLiveCacheConnectionsAreDeletedFromDb6navsyst() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=CREATE TABLE DB6NAVSYST AS SELECT * FROM (VALUES ('LCA'), ('PRD'), ('LEA'), "
        + "('LDA')) AS V(SYSID)");

    assertEquals(List.of(), run("HDB_CMD_CLAZZ_NAME=CLEANUP_LIVECACHE_CONNECTIONS").lines());
    assertEquals("PRD", value("SELECT LISTAGG(SYSID, ',') FROM DB6NAVSYST"));
  }

  @Test
  void theContentComponentsAreUpsertedIntoSnhiDupPrework() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=CREATE TABLE SNHI_DUP_PREWORK AS SELECT CAST('CC_PSI' AS NVARCHAR(30)) "
        + "AS SOFTWARE_COMPONENT, CAST('X' AS NVARCHAR(1)) AS ACTIVATE FROM DUMMY");

    assertEquals(List.of(), run("HDB_CMD_CLAZZ_NAME=FILL_HANA_CONTENT_COMPONENT_TABLE").lines());
    // the 45 distinct components of the ERP, CRM, SCM and S/4HANA lists, CC_PSI now not to be activated
    assertEquals("45 [] X", value("SELECT COUNT(*) || ' [' || MAX(CASE WHEN SOFTWARE_COMPONENT = 'CC_PSI' THEN ACTIVATE END) "
        + "|| '] ' || MAX(CASE WHEN SOFTWARE_COMPONENT = 'S4CORE' THEN ACTIVATE END) FROM SNHI_DUP_PREWORK"));
  }

  @Test
  void readableLobsOfRowStoreTablesNeedNoFix() throws Exception {
    run("HDB_CMD_CLAZZ_NAME=EXECUTE_SQL", "SQL_STMT=CREATE TABLE ZLOBS AS SELECT * FROM (VALUES (1, CAST(X'0102' AS BLOB), "
        + "CAST('text' AS NCLOB))) AS V(ID, DATA, TEXT)");

    HdbCmd.Result fix = run("HDB_CMD_CLAZZ_NAME=FIX_CORRUPT_LOB_TABS");
    assertEquals(List.of(), fix.lines());
    assertEquals(-1, fix.log().indexOf("Corrupt data"), fix.log());
  }
}
