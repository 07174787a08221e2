/*
 * Describes one table by schema, name, delta size and main size in MB, and builds three SQL
 * statements for it: a delta merge, a query summing its delta memory in MB, and an update that
 * requests compression optimization. In identifiers, embedded double quotes are doubled; in string
 * literals, embedded single quotes are doubled. deltaSizeMbNotChanged is a counter that callers
 * increase; nothing in the class resets it.
 */
package com.sap.hdb.sl.lib.memory;

public class TableData {
	String schemaName;
	String tableName;
	
	int deltaSizeMb;
	int mainSizeMb;
	
	/**
	 * Starts at 0 and is only ever increased, one step per increaseDeltaSizeMbNotChanged call.
	 */
	int deltaSizeMbNotChanged = 0;

	public TableData(String schemaName, String tableName, int deltaSizeMb,
			int mainSizeMb) {
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.deltaSizeMb = deltaSizeMb;
		this.mainSizeMb = mainSizeMb;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getDeltaSizeMb() {
		return deltaSizeMb;
	}

	public void setDeltaSizeMb(int deltaSizeMb) {
		this.deltaSizeMb = deltaSizeMb;
	}

	public int getMainSizeMb() {
		return mainSizeMb;
	}

	public void setMainSizeMb(int mainSizeMb) {
		this.mainSizeMb = mainSizeMb;
	}
	
	public String getMergeStatement(){
		StringBuilder sb = new StringBuilder();
		sb.append("MERGE DELTA OF");
		// For schema A"B and table T this yields MERGE DELTA OF "A""B"."T". A null name passes
		// through escapeIdentifier as null and is appended as the text null.
		sb.append(" \"").append(escapeIdentifier(getSchemaName())).append("\".");
		sb.append("\"").append(escapeIdentifier(getTableName())).append("\"");
		
		return sb.toString();
	}
	
	public String checkMemoryInDeltaStatement(){
		StringBuilder sb = new StringBuilder();
			// Each row's bytes are divided by 1024 twice to get MB before being summed and
			// rounded. If no row matches, SUM returns NULL.
			sb.append("SELECT ROUND(SUM(MEMORY_SIZE_IN_DELTA/1024/1024)) as MEMORY_SIZE_IN_DELTA_MB FROM SYS.M_CS_TABLES where SCHEMA_NAME =");
			sb.append(" '").append(escapeLiteral(getSchemaName())).append("' "); 
			sb.append("and TABLE_NAME ="); 
			sb.append(" '").append(escapeLiteral(getTableName())).append("'");
		return sb.toString();
	}
	
	public String getCompressStatement(){
		StringBuilder sb = new StringBuilder();
		//UPDATE "SCHEMA"."TABLE" WITH PARAMETERS ('OPTIMIZE_COMPRESSION'='YES');
		sb.append("UPDATE");
		sb.append(" \"").append(escapeIdentifier(getSchemaName())).append("\".");
		sb.append("\"").append(escapeIdentifier(getTableName())).append("\"");
		sb.append(" WITH PARAMETERS ('OPTIMIZE_COMPRESSION'='YES')"); 

		return sb.toString();
	}

	public int getDeltaSizeMbNotChanged() {
		return deltaSizeMbNotChanged;
	}
	

	public void increaseDeltaSizeMbNotChanged(){
		deltaSizeMbNotChanged++;
		
	}

	// doubles embedded double quotes inside a quoted SQL identifier
	private static String escapeIdentifier(String identifier){
		return identifier == null ? null : identifier.replace("\"", "\"\"");
	}

	// doubles embedded single quotes inside a SQL string literal
	private static String escapeLiteral(String literal){
		return literal == null ? null : literal.replace("'", "''");
	}
	
}
