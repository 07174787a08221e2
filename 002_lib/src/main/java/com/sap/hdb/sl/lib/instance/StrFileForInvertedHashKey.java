/*
 * Reads a line-oriented table structure file once, in the constructor, and turns each column
 * table's block of fields into an ALTER TABLE ... ADD PRIMARY KEY INVERTED HASH statement keyed by
 * table name. A "tab:" line opens a block, "att:" lines mark it as a column or row table, "fld:"
 * lines whose last token is a positive number supply key fields, and an empty line closes the
 * block. Results and counters are read afterwards through the getters; open and read errors
 * surface as HdbException.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrFileForInvertedHashKey {

  /**
   * key = tablename
   * value = alter statement
   */
  private Map<String, String> statements = new HashMap<String, String>();
  /**
   * Set from the first column-table "att:" line that has more than two tokens; stays "" if no line
   * qualifies.
   */
  private String sqlFileName = "";
  /**
   * Counts matching "att:" lines, not "tab:" blocks.
   */
  private int numberOfColumnTables = 0;
  private int numberOfRowTables = 0;
  /**
   * Counts closed column-table blocks that collected fewer than two key fields, zero included.
   */
  private int oneIndexField = 0;

  public StrFileForInvertedHashKey(File strFile) {
    String tableName = "";
    boolean newTable = false;
    boolean isColumnTable = false;
    String line;
    List<String> indexFields = new ArrayList<String>();
    FileReader fileReader = getReader(strFile);
    BufferedReader reader = new BufferedReader(fileReader);
    try {
    for (line = readLine(reader); null != line; line = readLine(reader)) {
      if ((line.startsWith("tab:"))) {
        newTable = true;
        // A "tab:" line with fewer than two space-separated tokens makes getAttributes throw and
        // aborts the whole read.
        tableName = getAttributes(line)[1].trim(); // get 2nd entry of the line (always the table/index name)
      } else if (line.startsWith("att:") && (line.contains(" Tc ") || line.contains("Cc") || line.contains("Rc") || line.contains("Pc"))) {
        // The column markers are tested before the row markers, so a line matching both counts
        // only as a column table; "Cc", "Rc" and "Pc" match anywhere in the line.
        isColumnTable = true;
        numberOfColumnTables++;
        setSqlFileName(line);
      } else if (line.startsWith("att:") && (line.contains(" Tr ") || line.contains("Cr") || line.contains("Rr") || line.contains("Pr"))) {
        numberOfRowTables++;
      } else if (isColumnTable && line.startsWith("fld:")) {
        String[] splits = getAttributes(line);
        if ((splits.length > 2)) {
          // A non-numeric last token yields 0 and is logged, so that field is skipped; "fld: MANDT
          // x 1" gives 1 and MANDT is kept.
          int fieldCounter = getFieldCounter(splits[splits.length - 1]);
          if (fieldCounter > 0)
            indexFields.add(splits[1]); // acceptable field
        }
      } else if (newTable && isColumnTable && line.isEmpty()) {
        // Needs at least two fields: fields A and B of table T give sql: ALTER TABLE "T" ADD
        // PRIMARY KEY INVERTED HASH ("A","B");
        if (indexFields.size() > 1) {
          String statement = "sql: ALTER TABLE \"" + tableName + "\" ADD PRIMARY KEY INVERTED HASH (";
          int counter = 1;
          for (String field : indexFields) {
            statement += ("\"" + field + "\"");
            // The comma goes between fields only, never after the last one.
            if (counter < indexFields.size())
              statement += ",";
            counter++;
          }
          statement += ");";
          // A repeated table name overwrites the statement stored for it earlier.
          statements.put(tableName, statement);
        } else
          this.oneIndexField++;
        // Resetting here lets the next block start clean; a block not followed by an empty line is
        // never turned into a statement.
        newTable = false;
        isColumnTable = false;
        indexFields = new ArrayList<String>();
      }
    }
    } finally {
      // Runs even when a line throws, so the file handle is released on parse errors too.
      closeReader(fileReader, reader);
    }
  }

  private void closeReader(FileReader fileReader, BufferedReader reader) {
    try {
      reader.close();
      fileReader.close();
    } catch (IOException e) {
      // A close failure is rethrown unchecked, replacing any exception already in flight from the
      // constructor loop.
      throw new HdbException(e);
    }
  }

  private int getFieldCounter(String string) {
    int result = 0;
    try {
      // Zero and negative values pass here but are rejected by the caller's positive check.
      result = Integer.valueOf(string);
    } catch (NumberFormatException e) {
      LogFactory.writeLogEntry(getClass(), e.getMessage());
    }
    return result;
  }

  private void setSqlFileName(String line) {
    if (this.sqlFileName.isEmpty()) {
      String[] splits = getAttributes(line);
      // "att: ABC Tc" has three tokens and gives "ABC.SQL".
      if (splits.length > 2)
        this.sqlFileName = splits[1] + ".SQL";
    }
  }

  private String[] getAttributes(String line) {
    String regexp = " ";
    // Splitting on a single space means consecutive spaces produce empty tokens, which shift the
    // indexes the callers use.
    String[] splits = line.split(regexp);
    if (splits.length < 2)
      throw new HdbException(line + ", Error during split of line using regexp: '" + regexp + "'");
    return splits;
  }

  private String readLine(BufferedReader reader) {
    String line;
    try {
      // Returns null at end of file, which ends the constructor loop.
      line = reader.readLine();
    } catch (IOException e) {
      throw new HdbException(e);
    }
    return line;
  }

  private FileReader getReader(File strFile) {
    FileReader fileReader;
    try {
      fileReader = new FileReader(strFile);
    } catch (FileNotFoundException e) {
      throw new HdbException(e);
    }
    return fileReader;
  }

  /**
   * @return the sqlFileName
   */
  public String getSqlFileName() {
    return sqlFileName;
  }

  /**
   * @return the sqlFileContent
   */
  public Map<String, String> getSqlFileContent() {
    return statements;
  }

  /**
   * @return the numberOfColumnTables
   */
  public int getNumberOfColumnTables() {
    return numberOfColumnTables;
  }

  /**
   * @return the numberOfRowTables
   */
  public int getNumberOfRowTables() {
    return numberOfRowTables;
  }

  /**
   * @return the oneIndexField
   */
  public int numberOfTablesWithOneIndexField() {
    return oneIndexField;
  }

}
