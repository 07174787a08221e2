/*
 * Each test first creates a table in the SQL user's schema with the sql helper. It then runs one
 * command as that user through asSqlUser and checks the printed lines and, for commands that
 * write, the table afterwards. The SQL user is created once for the class in createSqlUser, so all
 * five tests share the static directory and the user. Each test uses its own table name.
 */
package com.sap.hdb.core.main.cmd.reorg;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SQL_USER;
import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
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

  /**
   * Static because the BeforeAll method runs before any test instance exists and needs this
   * directory.
   */
  @TempDir
  static File dir;

  @BeforeAll
  static void createSqlUser() throws Exception {
    StandinDatabase.createSqlUser(dir);
  }

  @Test
  void theReleaseOfSapBasisIsReadFromCvers() throws Exception {
    sql(dir, "CREATE TABLE CVERS AS SELECT * FROM (VALUES ('SAP_ABA', '75G', '0000'), "
        + "('SAP_BASIS', '757', '0002')) AS V(COMPONENT, RELEASE, EXTRELEASE)", SQL_USER);

    // Only the SAP_BASIS row is reported: true, its RELEASE 757, and its EXTRELEASE 0002 printed
    // without leading zeros as 2.
    assertEquals(List.of("true", "757", "2"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=GET_SAP_RELEASE_FROM_DB")));
  }

  @Test
  void aClusterTableLeftInDd02lMeansDeclusteringIsIncomplete() throws Exception {
    sql(dir, "CREATE TABLE DD02L AS SELECT * FROM (VALUES ('T000', 'TRANSP'), "
        + "('CDCLS', 'CLUSTER'), ('CDHDR', 'TRANSP')) AS V(TABNAME, TABCLASS)", SQL_USER);

    // One of the three DD02L rows has TABCLASS CLUSTER, so the count is 1. The command prints
    // false plus a line with the query, the user and that count.
    assertEquals(List.of("false", "SQL Query 'SELECT COUNT(TABNAME) FROM DD02L WHERE TABCLASS = 'CLUSTER'' for user SAPABAP1 "
        + "returned: 1 Check OSS-note 1914220 for further details!"),
        run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=IS_DECLUSTERING_COMPLETE")));
  }

  @Test
  void theLiveCacheConnectionsAreDeletedFromDb6navsyst() throws Exception {
    sql(dir, "CREATE TABLE DB6NAVSYST AS SELECT * FROM (VALUES ('LCA'), ('PRD'), ('LEA'), ('LDA')) AS V(SYSID)", SQL_USER);

    // Nothing is printed. Afterwards LCA, LEA and LDA are gone and only PRD remains.
    assertEquals(List.of(), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CLEANUP_LIVECACHE_CONNECTIONS")));
    assertEquals("PRD", value(dir, "SELECT LISTAGG(SYSID, ',') FROM DB6NAVSYST", SQL_USER));
  }

  @Test
  void theContentComponentsAreUpsertedIntoSnhiDupPrework() throws Exception {
    sql(dir, "CREATE TABLE SNHI_DUP_PREWORK AS SELECT CAST('CC_PSI' AS NVARCHAR(30)) "
        + "AS SOFTWARE_COMPONENT, CAST('X' AS NVARCHAR(1)) AS ACTIVATE FROM DUMMY", SQL_USER);

    // The table starts with one row, CC_PSI marked X. The check query brackets CC_PSI's ACTIVATE
    // value, so an emptied value shows as []. This proves existing rows are overwritten as well as
    // new ones added.
    assertEquals(List.of(), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=FILL_HANA_CONTENT_COMPONENT_TABLE")));
    // the 45 distinct components of the ERP, CRM, SCM and S/4HANA lists, CC_PSI now not to be activated
    assertEquals("45 [] X", value(dir, "SELECT COUNT(*) || ' [' || MAX(CASE WHEN SOFTWARE_COMPONENT = 'CC_PSI' THEN ACTIVATE END) "
        + "|| '] ' || MAX(CASE WHEN SOFTWARE_COMPONENT = 'S4CORE' THEN ACTIVATE END) FROM SNHI_DUP_PREWORK", SQL_USER));
  }

  @Test
  void readableLobsOfRowStoreTablesNeedNoFix() throws Exception {
    sql(dir, "CREATE TABLE ZLOBS AS SELECT * FROM (VALUES (1, CAST(X'0102' AS BLOB), "
        + "CAST('text' AS NCLOB))) AS V(ID, DATA, TEXT)", SQL_USER);

    // This command runs against the tenant through StandinDatabase.tenant. Both LOB columns of
    // ZLOBS are readable, so nothing is printed, and indexOf returning -1 shows the log has no
    // Corrupt data entry.
    HdbCmd.Result fix = HdbCmd.runOk(dir, StandinDatabase.tenant(asSqlUser("HDB_CMD_CLAZZ_NAME=FIX_CORRUPT_LOB_TABS")));
    assertEquals(List.of(), fix.lines());
    assertEquals(-1, fix.log().indexOf("Corrupt data"), fix.log());
  }
}
