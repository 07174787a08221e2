/*
 * Checks that the output files of the ABAP report SMIGR_CREATE_DDL exist and writes a graded
 * report. The files are the SQL list file with its header and listed SQL files, the estimates
 * file, the table classification file and rowstorelist.txt. setArguments locates every file
 * relative to the SQL list file chosen by the CALLER_STATUS parameter. execute gathers messages
 * per file while deriving an OK, WARNING or ERROR result, then writes the result first and the
 * messages after it, each line going to both the result writer and the log. A missing list file,
 * header or SQL file gives ERROR, while a missing optional file only downgrades OK to WARNING.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.smigr.create.ddl.DatabaseReorgClassificationFile;
import com.sap.hdb.sl.lib.smigr.create.ddl.DatabaseReorgInputFile;
import com.sap.hdb.sl.lib.smigr.create.ddl.RowstoreListFile;
import com.sap.hdb.sl.lib.smigr.create.ddl.SmigrCreateDdlFactory;
import com.sap.hdb.sl.lib.smigr.create.ddl.SqlFile;
import com.sap.hdb.sl.lib.smigr.create.ddl.SqlLstFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the files produced by the ABAP report SMIGR_CREATE_DDL and writes the check result.
 */
public class CheckSmigrExecution implements CmdClazz {
  /**
   * ERROR overrides any result, and WARNING only ever replaces OK.
   */
  private enum checkResult {
    OK,
    ERROR,
    WARNING
  }

  private ResultFileWriter resultFileWriter = null;

  private SqlLstFile sqlLstFile = null;
  private DatabaseReorgInputFile estimatedFile = null;
  private DatabaseReorgClassificationFile tableClassificationFile = null;
  private RowstoreListFile rowstoreListFile = null;

  /**
   * Stays true unless CALLER_STATUS is exactly "EXPORT", so any other value, including "export",
   * is treated as an import.
   */
  private boolean isImport = true;

  protected CheckSmigrExecution() {
  }

  @Override
  public void setArguments(CmdClazzParameterMap parameters) {
    String status = parameters.get(CmdClazzParameterName.CALLER_STATUS).getValue();
    if (status.equals("EXPORT")) {
      isImport = false;
    }
    // The import flag lets the factory choose the SQL list file, and the estimates and
    // classification files are then derived from that list file.
    sqlLstFile = SmigrCreateDdlFactory.getSqlListFile(parameters, isImport);
    estimatedFile = SmigrCreateDdlFactory.getDatabaseReorgInputFile(sqlLstFile);
    tableClassificationFile = SmigrCreateDdlFactory.getDatabaseReorgClassificationFile(sqlLstFile);
    // rowstorelist.txt is looked up in the same directory as the SQL list file.
    String rowstoreListDir = sqlLstFile.get().getParent();
    rowstoreListFile = SmigrCreateDdlFactory.getRowstoreListFile(new File(rowstoreListDir + "/rowstorelist.txt"));
  }

  @Override
  public void execute() {
    checkResult result = checkResult.OK;
    List<String> headerInformation = new ArrayList<String>();
    Map<String, List<String>> sqlFileMessages = new HashMap<String, List<String>>();

    // Evaluate all captured messages
    String lstFileDirectory = "Directory: " + sqlLstFile.get().getParent();
    // Same text as the directory line; on import it is printed again before the SQL file block and
    // before the rowstorelist block.
    String hdbDirForImport = lstFileDirectory;
    String lstFile = "File: " + sqlLstFile.get().getName();
    String lstFileExistence = "ERROR: File does not exist!";
    // This warning survives only when the list file exists but names no SQL files. The loop clears
    // it on the first entry, and the missing-list branch clears it as well.
    String lstFileContainsNoSqlFiles = "Warning: No SQL files are listed in SQLFiles.LST.";
    if (sqlLstFile.get().exists()) {
      lstFileExistence = "File exists.";
      if (sqlLstFile.hasHeaderInformation()) {
        headerInformation.add("Header information:");
        Map<SqlLstFile.smigrHeaderInformation, String> headerInfo = sqlLstFile.getHeaderInformation();
        for (Map.Entry<SqlLstFile.smigrHeaderInformation, String> e : headerInfo.entrySet()) {
          headerInformation.add(e.getValue());
        }
      } else {
        headerInformation.add("ERROR: File has no header information!");
        // A list file without header information makes the result ERROR, even though its SQL files
        // are still checked.
        result = checkResult.ERROR;
      }
      List<SqlFile> sqlFiles = sqlLstFile.getSqlFiles();
      for (SqlFile sqlFile : sqlFiles) {
        lstFileContainsNoSqlFiles = "";
        File file = sqlFile.get();
        List<String> messages = new ArrayList<String>();
        messages.add("File: " + file.getName());
        if (file.exists()) {
          messages.add("File exists.");
        } else {
          messages.add("ERROR: File does not exist!");
          result = checkResult.ERROR;
        }
        messages.add("");
        // Entries are keyed by file name in a HashMap, so a repeated name keeps only the later
        // messages. SQL files are reported in map iteration order, not in list order.
        sqlFileMessages.put(file.getName(), messages);
      }
    } else {
      // With no list file the result is ERROR, and no SQL file messages are collected.
      result = checkResult.ERROR;
      lstFileContainsNoSqlFiles = "";
    }
    // These locals shadow the fields of the same name, so the "this." prefix refers to the file
    // objects. If an estimates file exists, its real name replaces the two-name placeholder.
    String estimatedFile = "File: ESTIMATED_ROW_COUNT.TXT or HDB_ESTIMATES.TXT";
    String estimatedFileExistence = "WARNING: None of these files exist!";
    if (this.estimatedFile.exists()) {
      estimatedFile = "File: " + this.estimatedFile.get().getName();
      estimatedFileExistence = "File exists.";
    } else {
      // Only OK is downgraded, so an earlier ERROR is kept.
      if (result.equals(checkResult.OK)) {
        result = checkResult.WARNING;
      }
    }
    String tableClassificationFile = "File: HDB_TABLE_CLASSIFICATION.TXT for systems based on SAP Kernel 7.4*";
    String tableClassificationFileExistence = "WARNING: File does not exist!";
    if (this.tableClassificationFile.exists()) {
      tableClassificationFileExistence = "File exists.";
    } else {
      if (result.equals(checkResult.OK)) {
        result = checkResult.WARNING;
      }
    }
    String rowstoreListFile = "File: rowstorelist.txt for systems based on SAP Kernel 7.2*";
    String rowstoreListFileExistence = "WARNING: File does not exist! Check OSS note 1659383.";
    if (this.rowstoreListFile.exists()) {
      rowstoreListFileExistence = "File exists.";
    } else {
      if (result.equals(checkResult.OK)) {
        result = checkResult.WARNING;
      }
    }

    // Infer a result and write all messages in correct order
    switch (result) {
    // The first line written is the bare result keyword, followed by an explanation.
    case OK:
      appendToWriters("OK");
      appendToWriters("The result check of ABAP report 'SMIGR_CREATE_DDL' was successful.");
      break;
    case ERROR:
      appendToWriters("ERROR");
      appendToWriters("ERROR: The result check of ABAP report 'SMIGR_CREATE_DDL' was not successful!");
      appendToWriters("Check OSS-note 1921023 for further informations.");
      break;
    case WARNING:
      appendToWriters("WARNING");
      appendToWriters("WARNING: The result check of ABAP report 'SMIGR_CREATE_DDL' ended with warnings.");
      appendToWriters("Check OSS-note 1921023 for further informations.");
      break;
    // All three enum constants are handled above, so this branch only guards against values that
    // are not among them.
    default:
      throw new HdbException(result + " Not a valid check result!");
    }
    appendToWriters("");

    appendToWriters(lstFileDirectory);
    appendToWriters(lstFile);
    appendToWriters(lstFileExistence);
    for (String headerInfoLine : headerInformation) {
      appendToWriters(headerInfoLine);
    }
    appendToWriters("");

    appendToWriters(estimatedFile);
    appendToWriters(estimatedFileExistence);
    appendToWriters("");

    appendToWriters(tableClassificationFile);
    appendToWriters(tableClassificationFileExistence);
    appendToWriters("");

    // A non-empty warning means the list exists but is empty. Otherwise each SQL file block is
    // written, preceded on import by the directory line if any files were listed.
    if (lstFileContainsNoSqlFiles.isEmpty() == false) {
      appendToWriters(lstFileContainsNoSqlFiles);
      appendToWriters("");
    } else {
      if (isImport && sqlFileMessages.size() > 0) {
        appendToWriters(hdbDirForImport);
      }
      for (Map.Entry<String, List<String>> e : sqlFileMessages.entrySet()) {
        for (String line : e.getValue()) {
          appendToWriters(line);
        }
      }
    }

    // On import the directory is repeated before the rowstorelist block, because that file sits in
    // the same directory.
    if (isImport) {
      appendToWriters(hdbDirForImport);
    }
    appendToWriters(rowstoreListFile);
    appendToWriters(rowstoreListFileExistence);
  }

  @Override
  public void setResultFileWriter(ResultFileWriter writer) {
    this.resultFileWriter = writer;
  }

  /**
   * Writes a single String line to the result writer and the installer log.
   */
  private void appendToWriters(String line) {
    // Each line goes to the result writer first and then to the log, so resultFileWriter must be
    // set before execute.
    resultFileWriter.append(line);
    LogFactory.writeLogEntry(this.getClass(), line);
  }

}
