/*
 * Parses a SMIGR list file. Header lines fill a map keyed by smigrHeaderInformation, and every
 * other non-empty, non-comment line names a SQL file, relative to the list file's directory, which
 * is loaded into a SqlFile at once. All parsing happens in the constructor. A missing list file
 * yields an empty header map and an empty file list, and I/O failures while reading any file
 * surface as HdbException. The import flag is only stored here and is read by the factory to pick
 * directories.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlLstFile {
	
	public static enum smigrHeaderInformation {EXECUTION_TIME, SMIGR_CREATE_DDL_VERSION, TARGET_DATABASE, WORK_DIRECTORY, GENERATED_FILES};
	
	private Map<smigrHeaderInformation, String> headerInformation = null;
	private File sqlLstFile = null;
	private ArrayList<SqlFile> sqlFiles = null;
	private boolean isImport = false;
	
	protected SqlLstFile(String sqlLstFile, boolean isImport) {
		
		this.sqlLstFile = new File(sqlLstFile);
		this.isImport = isImport;		
		File currentDirectory = this.sqlLstFile.getParentFile();
		
		this.headerInformation = new HashMap<smigrHeaderInformation, String>();		
		this.sqlFiles = new ArrayList<SqlFile>();
		
		BufferedReader fileReader = null;
		String line = "";
		File sqlFile = null;
		SqlFileName sqlFileName = null;
		
		if (this.sqlLstFile.exists()) {
			
			try {
				
				fileReader = new BufferedReader(new FileReader(this.sqlLstFile));
				line = fileReader.readLine();
				
				while (line != null) {
					
					// This test comes first: a line mentioning "GENERATED" but not GENERATED_FILES
					// is kept whole as EXECUTION_TIME. Because the keyword tests come before the
					// file-name branch, any line containing a keyword is treated as a header and
					// never as a file name.
					if (line.contains("GENERATED") && !line.contains(smigrHeaderInformation.GENERATED_FILES.toString())) {
						headerInformation.put(smigrHeaderInformation.EXECUTION_TIME, line);
					}
					else if (line.contains(smigrHeaderInformation.SMIGR_CREATE_DDL_VERSION.toString())) {
						// This and the following header values are the text after the first colon,
						// trimmed; for example, "TARGET_DATABASE : HDB" gives "HDB". Without a
						// colon, indexOf returns -1, so the whole trimmed line is kept.
						headerInformation.put(smigrHeaderInformation.SMIGR_CREATE_DDL_VERSION, line.substring(line.indexOf(":")+1).trim());
					}
					else if (line.contains(smigrHeaderInformation.TARGET_DATABASE.toString())) {
						headerInformation.put(smigrHeaderInformation.TARGET_DATABASE, line.substring(line.indexOf(":")+1).trim());
					}
					else if (line.contains(smigrHeaderInformation.WORK_DIRECTORY.toString())) {
						headerInformation.put(smigrHeaderInformation.WORK_DIRECTORY, line.substring(line.indexOf(":")+1).trim());
					}
					else if (line.contains(smigrHeaderInformation.GENERATED_FILES.toString())) {
						headerInformation.put(smigrHeaderInformation.GENERATED_FILES, line.substring(line.indexOf(":")+1).trim());
					}
					else if ((!line.isEmpty()) && (!line.startsWith("#"))) {
						// The path is resolved against the list file's directory, and the SqlFile
						// constructor reads the file immediately.
						sqlFile = new File(currentDirectory, line.trim());
						sqlFileName = new SqlFileName(sqlFile);
						sqlFiles.add(new SqlFile(sqlFileName, new SqlFileReader(sqlFile)));
					}
					line = fileReader.readLine();
					
				}
				
			} 
			catch (IOException e) {
				throw new HdbException(e);
			}
			finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {												
					}					
				}
			}		
			
		}
		
	}
	
	protected SqlLstFile(CmdClazzParameterMap cmdClazzParameterMap, boolean isImport) {
		this(cmdClazzParameterMap.get(CmdClazzParameterName.SQL_LIST_FILE).getValue(), isImport);
	}
	
	public File get() {
		return this.sqlLstFile;
	}
	
	public List<SqlFile> getSqlFiles() {
		return this.sqlFiles;
	}
	
	public boolean hasHeaderInformation() {
		boolean hasInformation = false;
		// True once any header line has been matched.
		if (this.headerInformation.size() > 0) {
			hasInformation = true;
		}
		return hasInformation;
	}
	
	public Map<smigrHeaderInformation, String> getHeaderInformation() {
		return this.headerInformation;
	}
	
	public boolean isImport() {
		return this.isImport;
	}
	
}
