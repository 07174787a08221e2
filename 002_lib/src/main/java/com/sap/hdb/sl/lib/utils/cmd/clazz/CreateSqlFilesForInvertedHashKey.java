/*
 * Scans one directory for STR files and lets StrFileForInvertedHashKey derive SQL statements and a
 * target file name from each. It groups the statements by that name, writes one SQL file per name
 * and appends table counts to the result file writer. setArguments takes the directory from the
 * PATH parameter. setResultFileWriter must be called before execute, which uses the writer at the
 * end.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.StrFileForInvertedHashKey;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Generates SQL files for the inverted hash index entries of the STR files
 * found in a directory.
 *
 */
public class CreateSqlFilesForInvertedHashKey implements CmdClazz {

    private ResultFileWriter resultFileWriter;

    private File strFileDirectory;

    /**
     * Maps each output SQL file name to its statements, which are keyed by the entry name written
     * after "ind: ".
     */
    private Map<String, Map<String, String>> sqlFiles = new HashMap<String, Map<String, String>>();

    private int numberOfColumnTables = 0;
    private int numberOfRowstoreTables = 0;
    private int numberOfTablesWithOneIndexField = 0;

    protected CreateSqlFilesForInvertedHashKey() {
    }

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        final String directory = parameters.get(CmdClazzParameterName.PATH).getValue();
        this.strFileDirectory = new File(directory);
    }

    @Override
    public void execute() {

        // Fails early when the path is missing or names a plain file.
        if (false == this.strFileDirectory.exists() || false == this.strFileDirectory.isDirectory()) {
            throw new HdbException(this.strFileDirectory + " no such directory!");
        }

        final File[] allFiles = this.strFileDirectory.listFiles();

        for (final File file : allFiles) {
            // Accepts names ending in .STR.logical or .STR, except exactly SAPVIEW.STR. For
            // example, A.STR and A.STR.logical are read, while SAPVIEW.STR and A.TXT are skipped.
            if (file.getName().endsWith(".STR.logical") || (file.getName().endsWith(".STR") && !("SAPVIEW.STR".equals(file
                    .getName())))) {
                final StrFileForInvertedHashKey strFile = new StrFileForInvertedHashKey(file);
                // Files that yield no statements are only logged and add nothing to the counts or
                // the output.
                if (strFile.getSqlFileContent().size() > 0) {
                    final String sqlFileName = strFile.getSqlFileName();
                    if (null == sqlFileName || sqlFileName.isEmpty()) {
                        throw new HdbException("Received no filename for file: " + file);

                    }
                    this.numberOfColumnTables += strFile.getNumberOfColumnTables();
                    this.numberOfRowstoreTables += strFile.getNumberOfRowTables();
                    this.numberOfTablesWithOneIndexField += strFile.numberOfTablesWithOneIndexField();

                    final Map<String, String> sqlFileContent = strFile.getSqlFileContent();
                    // Several STR files may target the same SQL file name. Their statements are
                    // merged into one map, and a key seen again replaces the earlier statement.
                    if (this.sqlFiles.containsKey(sqlFileName)) {
                        Map<String, String> existingStatements = this.sqlFiles.get(sqlFileName);
                        existingStatements.putAll(sqlFileContent);
                        this.sqlFiles.put(sqlFileName, existingStatements);
                    } else {
                        this.sqlFiles.put(sqlFileName, sqlFileContent);
                    }
                } else {
                    LogFactory.writeLogEntry(getClass(), "No statements were created for file: " + file);
                }
            }
        }

        for (final Map.Entry<String, Map<String, String>> e : this.sqlFiles.entrySet()) {
            final String fileName = e.getKey();
            final Map<String, String> sqlFileContent = e.getValue();
            final File sqlFile = new File(fileName);
            // Never overwrites: an existing target aborts with HdbException, while files already
            // written earlier in this loop remain. A relative name resolves against the working
            // directory.
            if (sqlFile.exists()) {
                throw new HdbException(sqlFile + ", file already exists!");
            }
            LogFactory.writeLogEntry(getClass(), "Creating file: " + sqlFile);
            final PrintWriter pW = getPrintWriter(sqlFile);
            // Each entry becomes a blank line, a header line and the statement. Key ZTAB with
            // statement S gives the lines "", "ind: ZTAB~0" and "S", in the map's iteration order.
            for (Map.Entry<String, String> content : sqlFileContent.entrySet()) {
                pW.println("");
                pW.println("ind: " + content.getKey() + "~0");
                pW.println(content.getValue());
            }
            pW.flush();
            pW.close();

        }

        // The total is the sum of column and row tables, so 12 column and 3 row tables report 15.
        this.resultFileWriter.append("Total number of tables: "
                + String.valueOf(this.numberOfColumnTables + this.numberOfRowstoreTables));
        this.resultFileWriter.append("Number of columnstore tables: " + this.numberOfColumnTables);
        this.resultFileWriter.append("Number of rowstore tables: " + this.numberOfRowstoreTables);
        this.resultFileWriter.append("Number of tables with one primary key field: "
                + this.numberOfTablesWithOneIndexField);

    }

    /**
     * Wraps FileNotFoundException in an unchecked HdbException that keeps the original as its
     * cause.
     */
    private PrintWriter getPrintWriter(final File file) {
        try {
            return new PrintWriter(file);
        } catch (FileNotFoundException e) {
            final HdbException hdbException = new HdbException("Cannot open file for writing: " + file + ": "
                    + e.getMessage());
            hdbException.initCause(e);
            throw hdbException;
        }
    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }

}
