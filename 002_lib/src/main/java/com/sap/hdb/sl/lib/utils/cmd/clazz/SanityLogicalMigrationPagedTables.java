/*
 * Forces paged column-store tables in the connection's current schema to load after an upgrade
 * into major version 2, revisions 40–49, when the database history also shows a major 2 revision
 * below 40. needsMigration checks the versions and records a cut-off install time. findPagedTables
 * then collects each paged table with its last replay log time. loadTables runs a count query on
 * every table not replayed after the cut-off. The tables list and the cut-off are instance state
 * passed between these steps, so they must run in this order.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.HdbVersion;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/*
 * iterate over columnstore tables with pagedattribute
 * keep in memory all tables with pagedattribute and the last_replay_log_time
 * if version = '2.*.*' and 40 <= revision < 50
 *  check the time for first upgrade to SPS 04
 * if table load_time was before first SP4 stamp then
 * 	perform a select count(*) from table
 */
public class SanityLogicalMigrationPagedTables implements CmdClazz {

	/**
	 * Pairs a table name with its LAST_REPLAY_LOG_TIME from the paged-table query; the constructor
	 * stores its second argument as that replay time, which may be null.
	 */
	class TableRelpayTime {
		String table;
		Timestamp lastReplayLogTime;
		
		public TableRelpayTime(String table, Timestamp sp4UpgradeStamp) {
			this.table = table;
			this.lastReplayLogTime = sp4UpgradeStamp;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public Timestamp getLastReplayLogTime() {
			return lastReplayLogTime;
		}

		public void setLastReplayLogTime(Timestamp lastReplayLogTime) {
			this.lastReplayLogTime = lastReplayLogTime;
		}
	}
	
	private ResultFileWriter resultFileWriter;
	
	private Database database = null;
	private DatabaseSqlUser sqlUser = null;
	
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	/**
	 * Filled only by findPagedTables and read by loadTables; it stays empty when needsMigration
	 * returns false, which makes execute return early.
	 */
	private List<TableRelpayTime> tables = new ArrayList< TableRelpayTime >();
	/**
	 * Cut-off for isLoadedAfterUpgradetoSP4; needsMigration assigns it before any table is
	 * collected.
	 */
	private Timestamp sp4UpgradeStamp = null;
	
	protected SanityLogicalMigrationPagedTables(){}

	@Override
	public void setArguments( final CmdClazzParameterMap parameters ) {
		this.database = InstanceFactory.getDatabaseInstance( parameters );
		this.sqlUser = DatabaseSqlUserFactory.getUser( parameters );
		this.jdbcDriver = new JdbcDriver( parameters );
	}

	@Override
	public void setResultFileWriter( final ResultFileWriter fileWriter ) {
		this.resultFileWriter = fileWriter;
	}

	@Override
	public void execute() {
		this.connection = JdbcConnectionFactory.getInstance( this.jdbcDriver, this.database );	
		// The paged-table query filters on this connection's CURRENT_SCHEMA.
		this.connection.setConnectUser( this.sqlUser );
		
		if (this.needsMigration()) {
			this.findPagedTables();
		}
		
		if( 0 == this.tables.size() ) {
			return;
		}
		this.loadTables();
	}
		
	private boolean needsMigration() {
		// True only for current revision 40–49 with a revision below 40 in the history: current 45
		// with history 45 and 37 gives true, history 45 alone gives false, and current 52 gives
		// false without reading the history.
		boolean needsMigration = true;
		String dbVersionSql = "SELECT VERSION FROM SYS.M_DATABASE";
		String dbHistorySql = "SELECT VERSION FROM SYS.M_DATABASE_HISTORY ORDER BY INSTALL_TIME DESC";
		List<String> versions = this.connection.executeSQLCommand( dbVersionSql );
		// The current version is taken from the first row of M_DATABASE.
		String currentVersion = versions.get(0); 

		if (!this.isSP4(currentVersion)) {
			return false;
		} else {
			versions = this.connection.executeSQLCommand( dbHistorySql );
			// The stamp is computed before the check for a revision below 40, so it is set even
			// when false is returned.
			this.sp4UpgradeStamp = this.findSP4UpgradeStamp( versions );
			if (!this.isUpgradedFromSP3(versions)){
				return false;
			}
		}
		return needsMigration;
	}
	
	private Timestamp findSP4UpgradeStamp(final List<String> versions) {
		String firstSP4Version = null;

		// Keyed by revision, so firstEntry yields the lowest one; history revisions 37, 48 and 45
		// put 45 and 48 in the first map and choose 45's version string. A repeated revision keeps
		// the last version string put.
		TreeMap<Integer, String> sortedMapSP4 = new TreeMap<Integer, String>();
		TreeMap<Integer, String> sortedMapSP5 = new TreeMap<Integer, String>();
		
		for( String version : versions ) {
			final HdbVersion hdbVersion = new HdbVersion( version );
			int major = hdbVersion.getMajorVersion();	
			int revision = hdbVersion.getRevision();
			if (major == 2 && revision >= 40 && revision < 50) {
				sortedMapSP4.put(revision, version);
			} 
			if (major == 2 && revision >= 50 && revision < 60) {
				sortedMapSP5.put(revision, version);
			}
		}

		// Revisions 50–59 are used only when the history holds no revision 40–49.
		if (sortedMapSP4.size() > 0) {
			firstSP4Version = sortedMapSP4.firstEntry().getValue();
		} else if (sortedMapSP5.size() > 0) {
			firstSP4Version = sortedMapSP5.firstEntry().getValue();
		}
		
		// The chosen version string goes into the query as a literal, and the first install time
		// returned becomes the stamp.
		String firstSP4StampSql = "SELECT INSTALL_TIME FROM SYS.M_DATABASE_HISTORY WHERE VERSION = '" + firstSP4Version + "'";
		List<Timestamp> res = this.selectTimestampSQLCommand( this.connection, firstSP4StampSql );
		return res.get(0);
	}

	private boolean isUpgradedFromSP3(final List<String> versions) {
		for( String version : versions ) {
			final HdbVersion hdbVersion = new HdbVersion( version );			
			int major = hdbVersion.getMajorVersion();
			int revision = hdbVersion.getRevision();
			// Any single major 2 entry below revision 40 is enough, wherever it appears in the
			// list.
			if (major == 2 && revision < 40) {
				return true;
			} 
		}
		return false;
	}

	private boolean isSP4(final String currentVersion) {
		HdbVersion version = new HdbVersion( currentVersion );
		int major = version.getMajorVersion();	
		int revision = version.getRevision();
		if (major == 2 && revision >= 40 && revision < 50){
			return true;
		}
		return false;
	}
	
	private void loadTables() {
		// The count forces a read of each table, addressed by a quoted name without schema, so it
		// resolves in the current schema the query searched.
		String loadTableSql = "select count(*) from \"";
		for (TableRelpayTime table: tables) {
			// Tables replayed after the cut-off are skipped.
			if (this.isLoadedAfterUpgradetoSP4(table)) {
				continue;
			}
			// escape embedded double quotes of the quoted identifier
			this.connection.executeSQLCommand( loadTableSql + table.getTable().replace( "\"", "\"\"" ) + "\"");					
		}
	}

	/**
	 * Only a replay time strictly after the stamp counts as loaded; a time equal to the stamp
	 * still leads to a count query.
	 */
	private boolean isLoadedAfterUpgradetoSP4(final TableRelpayTime tableReplay) {
		final Timestamp stampReplayLog = tableReplay.getLastReplayLogTime();
		if (null == stampReplayLog) {
			return false; // table was never replayed
		}
		if (stampReplayLog.after( this.sp4UpgradeStamp ))
			return true;
		return false;
	}
	
	private void findPagedTables() {
		// SQL to find distinct list of tables with at least one column with page load unit
		// union tables with page load unit and tables with a page loadable partition
		String pagedTablesSql = "select distinct table_name, LAST_REPLAY_LOG_TIME " +
				"from sys.m_cs_tables " +
				"where schema_name = CURRENT_SCHEMA and load_unit = 'PAGE' " +
				"union " +
				"select distinct tb.table_name, t.LAST_REPLAY_LOG_TIME " +
				" from table_partitions tb, sys.m_cs_tables t " +
				"where tb.schema_name = CURRENT_SCHEMA " +
				" and tb.load_unit = 'PAGE' " +
				"and tb.table_name = t.table_name and tb.schema_name = t.schema_name " +
				"union " +
				"select distinct tc.table_name, t.LAST_REPLAY_LOG_TIME " +
				"from sys.table_columns tc, sys.m_cs_tables t " +
				"where tc.schema_name = CURRENT_SCHEMA " +
				"and tc.load_unit = 'PAGE' and tc.table_name = t.table_name and tc.schema_name = t.schema_name";
		
		Statement stmt = null;
		ResultSet resultSet = null;
		
		try {
			stmt = this.connection.getConnection().createStatement();
			
			LogFactory.writeLogEntry( this.getClass(), "Run SQL command: " + pagedTablesSql );
			
			// Each row adds one entry.
			if( stmt.execute( pagedTablesSql ) == true ) {
				resultSet = stmt.getResultSet();
				if(resultSet.next()) {
					do {
						String table = resultSet.getString(1);
						Timestamp replayTime = resultSet.getTimestamp(2);
						TableRelpayTime tableReplay = new TableRelpayTime(table, replayTime);
						this.tables.add(tableReplay);
					} while(resultSet.next());
				} 			
				resultSet.close();
			}
			
			stmt.close();
		}
		catch( SQLException sqle ) {
			final String message = "Error during execution of SQL command: " + pagedTablesSql + " " + sqle.getMessage();
			LogFactory.writeLogEntry( this.getClass(), message );
			
			this.connection.closeConnection();
			throw new HdbException( message );
		} catch (Exception e) {
			LogFactory.writeLogEntry( this.getClass(), "Could not find tables with paged attribute. " + e.getMessage() );
		}
	}
	
/**
 * Returns the first column of every row as a Timestamp, or an empty list when there are no rows.
 * An SQL error closes the given connection and throws HdbException with the statement and driver
 * message.
 */
public List< Timestamp > selectTimestampSQLCommand( final JdbcConnection connection, final String statement ) {
		
		Statement stmt = null;
		ResultSet resultSet = null;
		List<Timestamp> sqlResult = new ArrayList<Timestamp>();
		
		try {
			stmt = connection.getConnection().createStatement();
			
			LogFactory.writeLogEntry( this.getClass(), "Run SQL command: " + statement );
			
			if( stmt.execute( statement ) == true ) {
				resultSet = stmt.getResultSet();
				if(resultSet.next()) {
					do {
						final Timestamp timestampResult = resultSet.getTimestamp(1);
						sqlResult.add(timestampResult);
					} while(resultSet.next());
				} 			
				resultSet.close();
			}
			
			stmt.close();
			
			return sqlResult;
		}
		catch( SQLException e ) {
			final String message = "Error during execution of SQL command: " + statement + " " + e.getMessage();
			LogFactory.writeLogEntry( this.getClass(), message );
			
			connection.closeConnection();
			throw new HdbException( message );
		}
	}
	
}
