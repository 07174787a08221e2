/*
 * Runs the command-line tool through HdbCmd, each test working on files written to a fresh
 * temporary directory, and checks the lines the tool prints and the files it writes or rewrites.
 * The HDB_CMD_CLAZZ_NAME argument chooses the command, and its inputs are given as KEY=value
 * arguments. No test opens a database connection. Output lines are read from the returned
 * HdbCmd.Result.
 */
package com.sap.hdb.core.main.cmd.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that need no database: GET_DEFAULT_DATABASE_PARAMETERS, GET_AUTHORING_SCHEMAS_FOR_PRODUCT,
 * CHECK_SMIGR_EXECUTION, UPDATE_INSTALLATION_INI and CREATE_SQL_FILES_FOR_INVERTED_HASH_KEY.
 */
class LocalCommandsIT {

  /**
   * JUnit gives every test its own empty directory in this instance field, so the export folder or
   * installation.ini of one test never reaches another.
   */
  @TempDir
  File dir;

  @Test
  void defaultParametersGoToTheResultAndTheXmlFileWithTheAllocationLimitOfOneHost() throws Exception {
    File xml = new File(dir, "parameters.xml");
    HdbCmd.Result result = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=GET_DEFAULT_DATABASE_PARAMETERS", "ONE_HOST=true",
        "TOTAL_MEMORY_MB=10000", "XML_PARAMETER_FILE=" + xml);

    // The run prints eleven lines but the XML file holds ten Parameter elements. Each printed line
    // is a quoted, comma-separated record of file, section, key, value and a boolean flag.
    assertEquals(11, result.lines().size(), result.lines().toString());
    // With TOTAL_MEMORY_MB=10000 and ONE_HOST=true, the expected global_allocation_limit is 8000.
    assertTrue(result.lines().contains("\"global.ini\",\"memorymanager\",\"global_allocation_limit\",\"8000\",\"true\""),
        result.lines().toString());
    assertTrue(result.lines().contains("\"global.ini\",\"persistence\",\"log_mode\",\"overwrite\",\"false\""),
        result.lines().toString());
    String parameters = Files.readString(xml.toPath());
    assertTrue(parameters.trim().endsWith("</Parameters>"), parameters);
    // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is the
    // exact tag count: ten tags give eleven parts.
    assertEquals(10, parameters.split("<Parameter>", -1).length - 1, parameters);
  }

  @Test
  void authoringSchemasDependOnProductAndVersion() throws Exception {
    // For ERP, EhP7 yields true followed by two schema names, while EhP6 yields false alone. The
    // first line therefore tells whether any schema names follow.
    assertEquals(List.of("true", "ABAP", "SAP_ECC"), HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=GET_AUTHORING_SCHEMAS_FOR_PRODUCT",
        "PRODUCT_NAME=ERP", "PRODUCT_VERSION=EhP7").lines());
    assertEquals(List.of("false"), HdbCmd.run(dir, "HDB_CMD_CLAZZ_NAME=GET_AUTHORING_SCHEMAS_FOR_PRODUCT",
        "PRODUCT_NAME=ERP", "PRODUCT_VERSION=EhP6").lines());
  }

  @Test
  void smigrExecutionIsOkWhenAllFilesExistAndAnErrorWhenAListedFileIsMissing() throws Exception {
    File export = new File(dir, "export");
    export.mkdir();
    // The list file holds two comment header lines, a target line and one SQL file name. The check
    // must find that SQL file next to the list.
    Files.writeString(new File(export, "SQLFILES.LST").toPath(), "# GENERATED: 20240101\n# GENERATED_FILES: 1\n"
        + "TARGET_DATABASE: HDB\nAPPL1.SQL\n");
    Files.writeString(new File(export, "APPL1.SQL").toPath(), "tab: ZT1\n");
    // These three files are written empty; the warning test below leaves out
    // ESTIMATED_ROW_COUNT.TXT.
    for (String name : List.of("ESTIMATED_ROW_COUNT.TXT", "HDB_TABLE_CLASSIFICATION.TXT", "rowstorelist.txt")) {
      Files.writeString(new File(export, name).toPath(), "");
    }
    String[] args = { "HDB_CMD_CLAZZ_NAME=CHECK_SMIGR_EXECUTION", "CALLER_STATUS=EXPORT",
        "SQL_LIST_FILE=" + new File(export, "SQLFILES.LST") };

    HdbCmd.Result ok = HdbCmd.runOk(dir, args);
    assertEquals("OK", ok.lines().get(0));
    // Besides OK, the output repeats the first header line and a line reading 1. This matches both
    // the GENERATED_FILES count and the one listed file.
    assertTrue(ok.lines().containsAll(List.of("# GENERATED: 20240101", "1")), ok.lines().toString());

    // After the only listed SQL file is deleted, the same arguments must give ERROR as the first
    // line.
    Files.delete(new File(export, "APPL1.SQL").toPath());
    List<String> error = HdbCmd.run(dir, args).lines();
    assertEquals("ERROR", error.get(0));
    // The message must be the line right after the one naming APPL1.SQL. If that line were
    // missing, indexOf gives -1, and get(0) would compare against the status line ERROR, failing
    // the assert.
    assertEquals("ERROR: File does not exist!", error.get(error.indexOf("File: APPL1.SQL") + 1), error.toString());
  }

  @Test
  void smigrExecutionWarnsWhenNoEstimatesFileExists() throws Exception {
    File export = new File(dir, "export");
    export.mkdir();
    Files.writeString(new File(export, "SQLFILES.LST").toPath(), "# GENERATED: 20240101\n# GENERATED_FILES: 1\n"
        + "TARGET_DATABASE: HDB\nAPPL1.SQL\n");
    Files.writeString(new File(export, "APPL1.SQL").toPath(), "tab: ZT1\n");
    // This is the same export as above but without ESTIMATED_ROW_COUNT.TXT. The run still
    // succeeds, with WARNING as its first line.
    for (String name : List.of("HDB_TABLE_CLASSIFICATION.TXT", "rowstorelist.txt")) {
      Files.writeString(new File(export, name).toPath(), "");
    }

    List<String> result = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=CHECK_SMIGR_EXECUTION", "CALLER_STATUS=EXPORT",
        "SQL_LIST_FILE=" + new File(export, "SQLFILES.LST")).lines();
    assertEquals("WARNING", result.get(0), result.toString());
  }

  @Test
  void installationIniGetsTheHostName() throws Exception {
    File ini = new File(dir, "installation.ini");
    Files.writeString(ini.toPath(), "[installation_ini]\nHostname=oldhost\nSid=TST\n");

    HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=UPDATE_INSTALLATION_INI", "HOSTNAME=newhost", "PATH=" + ini);

    // Only the Hostname value changes; the section header and the Sid line keep their order.
    assertEquals(List.of("[installation_ini]", "Hostname=newhost", "Sid=TST"), Files.readAllLines(ini.toPath()));
  }

  @Test
  void installationIniWithoutAHostNameGetsOne() throws Exception {
    File ini = new File(dir, "installation.ini");
    Files.writeString(ini.toPath(), "[installation_ini]\nSid=TST\n");

    HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=UPDATE_INSTALLATION_INI", "HOSTNAME=newhost", "PATH=" + ini);

    // The missing Hostname key is expected right after the section header and before Sid.
    assertEquals(List.of("[installation_ini]", "Hostname=newhost", "Sid=TST"), Files.readAllLines(ini.toPath()));
  }

  @Test
  void invertedHashKeysOfTheColumnTablesGoToTheSqlFileTheStrFileNames() throws Exception {
    File str = new File(dir, "str");
    str.mkdir();
    // ZT1 has Tc in its att line and fld lines ending in 1, 2 and 0. ZT2 has Tr and a single fld
    // line ending in 1. The expected counts are one columnstore and one rowstore table, and 0
    // tables with one key field.
    Files.writeString(new File(str, "APPL.STR").toPath(), "tab: ZT1\natt: APPL1 4 ?? Tc all\n"
        + "fld: MANDT CLNT 3 0 0 not_null 1\nfld: KEY1 CHAR 10 0 0 not_null 2\nfld: VAL CHAR 10 0 0 not_null 0\n\n"
        + "tab: ZT2\natt: APPL0 4 ?? Tr all\nfld: MANDT CLNT 3 0 0 not_null 1\n\n");

    HdbCmd.Result result = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=CREATE_SQL_FILES_FOR_INVERTED_HASH_KEY", "PATH=" + str);

    assertEquals(List.of("Total number of tables: 2", "Number of columnstore tables: 1", "Number of rowstore tables: 1",
        "Number of tables with one primary key field: 0"), result.lines());
    // The SQL file is named after ZT1's att value APPL1 and lands in dir, not in the str
    // directory. It starts with an empty line, then the index name ZT1~0, then the ALTER statement
    // with MANDT and KEY1 in the order 1, 2 from their fld lines.
    assertEquals(List.of("", "ind: ZT1~0", "sql: ALTER TABLE \"ZT1\" ADD PRIMARY KEY INVERTED HASH (\"MANDT\",\"KEY1\");"),
        Files.readAllLines(new File(dir, "APPL1.SQL").toPath()));
  }
}
