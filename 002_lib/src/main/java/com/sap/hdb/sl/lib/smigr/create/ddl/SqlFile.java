/*
 * Collects the table names declared in one generated SQL file: each line beginning with "tab:"
 * yields a SqlTable tagged with the file's SqlFileName. The file is read once, in the constructor,
 * through the supplied SqlFileReader. A missing file leaves the table list empty rather than
 * failing.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SqlFile {

	private File file = null;
	
	protected static FileFilter getSqlFileFilter() {
		return new SqlFileFilter();
	}
	
	private List<SqlTable> sqlTables = null;
	private SqlFileName sqlFileName = null;
	
	protected SqlFile(SqlFileName name, SqlFileReader sqlFileReader) throws IOException {
		this.sqlTables = new ArrayList<SqlTable>();
		this.sqlFileName = name;
		this.file = sqlFileReader.get();
		if (this.file.exists()) {
			List<String> lines = sqlFileReader.getLines();
			SqlTable sqlTable = null;
			String tableNameLine = "tab:";
			for (String line : lines) {
				if (line.startsWith(tableNameLine)) {
					// For example, "tab: ZTAB1" gives "ZTAB1". Duplicates are kept in the list but
					// collapse into one entry in getColumnStoreTableNames.
					String tableName = line.substring(tableNameLine.length()).trim();
					sqlTable = new SqlTable(tableName, sqlFileName);
					sqlTables.add(sqlTable);
				}
			}
		}
	}	
	
	public Set<String> getColumnStoreTableNames() {
		Set<String> result = new HashSet<String>();
		for (SqlTable table : this.sqlTables) {
			result.add(table.getTableName());
		}		
		return result;
	}
	
	public List<SqlTable> getTabNames() {
		return this.sqlTables;
	}
	
	public SqlFileName getName() {
		return sqlFileName;
	}
	
	public File get() {
		return file;
	}		
}
