/*
 * Holds one table name read from a "tab:" line together with the SqlFileName of the SQL file that
 * declares it.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

public class SqlTable {
		
	private String tableName = null;
	private SqlFileName sqlFileName = null;
	
	protected SqlTable(String tableName, SqlFileName sqlFileName) {
		this.tableName = tableName;
		this.sqlFileName = sqlFileName;
	}		
	
	public String getTableName() {
		return tableName;
	}
	
	public SqlFileName getSqlFileName() {
		return sqlFileName;
	}	
	
}
