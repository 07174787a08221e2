/*
 * Finds column-store tables of the current schema that are in an older persistence format, and
 * either migrates them (count, force-rebuild merge, unload) or writes those statements to an SQL
 * script. execute stops early when the [NSE] mem entry is off, unsets
 * enable_native_storage_extension when it is false, and then reads options that set the
 * createSqlFile, dd09l_only and parprocs fields. Found tables are split into empty and non-empty
 * lists. Empty tables are migrated at once; the others are merged in parallel through a connection
 * pool or scripted, and "true" or "false" is appended to the result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionPool;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.HdbVersion;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class NSEOldPersistence implements CmdClazz {
	private Database database = null;
	private DatabaseSqlUser sqlUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private JdbcConnectionPool pool = null;

	private ResultFileWriter resultFileWriter;
	/**
	 * Tables whose summed record count is non-zero; these are either scripted or migrated.
	 */
	private List<TableRecordCount> tablesRecords = new ArrayList<TableRecordCount>();
	/**
	 * Tables whose summed record count is zero; these are migrated whenever needsMigration holds,
	 * even in CHECK mode.
	 */
	private List<TableRecordCount> tablesZeroRecords = new ArrayList<TableRecordCount>();
	/**
	 * Set by CHECK and cleared by MIGRATE; when true, non-empty tables go to a script instead of
	 * being merged.
	 */
	private boolean createSqlFile = false;

	/**
	 * Worker count from a parprocs= option; null makes determineJobs ask the database for its core
	 * count.
	 */
	Integer parprocs = null;

	/**
	 * Set by SHD_EXECUTE; restricts the search to table names listed with load unit P or Q in
	 * DD09L~.
	 */
	private boolean dd09l_only = false;
	private boolean migrate = false;
	private String addOptions = null;

	private static String CHECK = "CHECK";       // Only generate an SQL script, do not migrate the tables
	private static String SHD_EXECUTE = "SHD_EXECUTE";   // Find tables only using load unit in table definitions
	private static String MIGRATE = "MIGRATE";   // Migrate the tables, overrides CHECK

	protected NSEOldPersistence() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);

		// The value is only stored here; execute parses it later with readParams.
		if (parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {
			addOptions = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
		}
	}

	/**
	 * Pairs a table name with the record count summed over its rows in the search query.
	 */
	class TableRecordCount {
		String table;
		int recordCount;

		public TableRecordCount(String table, int recordCount) {
			this.table = table;
			this.recordCount = recordCount;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public int getRecordCount() {
			return recordCount;
		}

		public void setRecordCount(int recordCount) {
			this.recordCount = recordCount;
		}
	}

	@Override
	public void execute() {
		// check the status of NSE Migration
		HdbsllibMem mem = HdbsllibMem.getInstance();
		String memParams = null;
		// The [NSE] entry is used twice: false, no or 0 in any case stops the run, and any other
		// value is parsed as an option list.
		if (null != mem) {
			memParams = mem.read("[NSE]");
		}
		// stop if NSE was switched off in the mem file
		if ((null != memParams) && (memParams.equalsIgnoreCase("false") || memParams.equalsIgnoreCase("no")
				|| memParams.equalsIgnoreCase("0"))) {
			LogFactory.writeLogEntry(getClass(), "found [NSE]" + memParams + ". Stop NSE");
			return;
		}

		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		connection.setConnectUser(sqlUser);

		// This runs before options are read, so it also happens in CHECK mode.
		unsetNseConfiguration(connection, sqlUser);

		if (null != addOptions) {
			readParams(addOptions);
		}
		// Mem options are read after ADD_OPTIONS, so a parprocs value there wins, and a CHECK
		// there sets createSqlFile again after a MIGRATE in ADD_OPTIONS.
		if (null != memParams) {
			readParams(memParams);
		}

		// Jobs are determined before the search, so the core-count query runs even when no tables
		// turn up.
		int jobs = determineJobs();

		// Below major 2 revision 40 no search runs, both lists stay empty and the result is true.
		if (needsMigration()) {
			this.findOldPersistenceTables();
			if (this.tablesZeroRecords.size() > 0) {
				LogFactory.writeLogEntry(getClass(),
						"Found " + this.tablesZeroRecords.size() + " empty tables in old persistence format. " +
								"Will migrate these tables.");
				this.mergeTablesParalell(jobs, this.tablesZeroRecords);
			}
		}

		// Empty tables were handled above, so only non-empty ones decide between the script and
		// the migration.
		if (0 == this.tablesRecords.size()) {
			this.resultFileWriter.append("true");
			return;
		}

		LogFactory.writeLogEntry(getClass(),
				"Found " + this.tablesRecords.size() + " tables in old persistence format");

		// In CHECK mode the result is false, because the non-empty tables are only scripted and
		// not migrated.
		if (this.createSqlFile) {
			this.createSqlFile();
			this.resultFileWriter.append("false");
			return;
		}

		this.mergeTablesParalell(jobs, this.tablesRecords);
		this.resultFileWriter.append("true");
	}

	/**
	 * Unsets enable_native_storage_extension in the nseconfig section of the INDEXSERVER_INI
	 * configuration only when its value is false in any case; a missing value or any other value
	 * is left alone.
	 */
	private void unsetNseConfiguration(JdbcConnection connection, DatabaseUser user) {
		LogFactory.writeLogEntry(getClass(), "Checking enable_native_storage_extension configuration...");
		DatabaseConfiguration config = new DatabaseConfiguration(connection, user,
				DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
		DatabaseConfigurationSection section = config.getSection("nseconfig");
		String nse_config = section.getParameterValue("enable_native_storage_extension");
		if ((null != nse_config) && nse_config.equalsIgnoreCase("false")) {
			LogFactory.writeLogEntry(getClass(), "Found parameter enable_native_storage_extension: " + nse_config);
			section.unsetParameter("enable_native_storage_extension");
		}
	}

	/**
	 * For each non-empty table, writes a comment with its record count followed by count,
	 * force-rebuild merge and unload statements to oldPersistenceTables.sql in the working
	 * directory.
	 */
	private void createSqlFile() {

		String fileName = "oldPersistenceTables.sql";
		File file = createFile(fileName);

		PrintWriter pw;
		try {
			// Opening with append set to false overwrites any earlier script.
			pw = new PrintWriter(new FileWriter(file, false));
		}
		catch (FileNotFoundException e) {
			throw new HdbException(e.getMessage());
		}
		catch (IOException e) {
			throw new HdbException(e.getMessage());
		}
		for (TableRecordCount table : this.tablesRecords) {
			StringBuilder sb = new StringBuilder(
					"-- migrate table " + table.getTable()). append(" with "). append(table.getRecordCount()).append(
					" records.");
			pw.println(sb.toString());
			sb = new StringBuilder("SELECT COUNT(*) FROM ").append("\"").append(table.getTable()).append("\";");
			pw.println(sb.toString());
			sb = new StringBuilder("MERGE DELTA OF ").append("\"").append(table.getTable()).append(
					"\" FORCE REBUILD;");
			pw.println(sb.toString());
			sb = new StringBuilder("UNLOAD ").append("\"").append(table.getTable()).append("\";");
			pw.println(sb.toString());
			pw.flush();
		}
		pw.close();
		LogFactory.writeLogEntry(getClass(), "Sql script " + file.getAbsolutePath() +
				" generated.");
	}

	/**
	 * Creates the file when it is absent and returns an existing file unchanged; a failed creation
	 * becomes an HdbException.
	 */
	private File createFile(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				boolean created = file.createNewFile();
				if (!created) {
					throw new HdbException(file + " could not be created!");
				}
			}
			catch (IOException e) {
				throw new HdbException(e.getMessage());
			}
		}
		return file;
	}

	/**
	 * Splits on commas, trims each part and matches the keywords without regard to case, applying
	 * them in order; parprocs= is case-sensitive and its last occurrence wins. Example: "MIGRATE,
	 * CHECK, parprocs=8" ends with createSqlFile true and parprocs 8, while "CHECK,MIGRATE" ends
	 * with createSqlFile false.
	 */
	private void readParams(String params) {

		String[] splits = params.split(",");
		String parProcsParam = "";
		for (String part : splits) {
			part = part.trim();
			if (part.startsWith("parprocs=")) {
				parProcsParam = part.substring(part.indexOf("=") + 1);
			}
			if (part.equalsIgnoreCase(CHECK)) {
				this.createSqlFile = true;
			}
			if (part.equalsIgnoreCase(SHD_EXECUTE)) {
				this.dd09l_only = true;
			}
			if (part.equalsIgnoreCase(MIGRATE)) {
				this.migrate = true;
				this.createSqlFile = false;
			}
			LogFactory.writeLogEntry(getClass(), "Received option: " + part);
		}
		// A non-numeric value is only logged, and parprocs keeps its earlier value or stays null.
		if (parProcsParam.length() > 0) {
			try {
				this.parprocs = Integer.parseInt(parProcsParam);
			}
			catch (NumberFormatException e) {
				LogFactory.writeLogEntry(getClass(), parProcsParam + " is not a number. " + e.getMessage());
			}
		}

	}

	/**
	 * An explicit parprocs is used as given; a value of 0, 1 or below makes mergeTablesParalell
	 * run serially.
	 */
	private int determineJobs() {

		int jobs = 0;
		if (null == this.parprocs) {
			jobs = determineCoresNumberOnHana();
		}
		else {
			jobs = this.parprocs;
		}
		return jobs;
	}

	/**
	 * Takes the version from the first row of SYS.M_DATABASE; migration is needed only when
	 * isSP4orHigher accepts it.
	 */
	private boolean needsMigration() {

		boolean needsMigration = true;

		String dbVersionSql = "SELECT VERSION FROM SYS.M_DATABASE";
		List<String> versions = connection.executeSQLCommand(dbVersionSql);
		String currentVersion = versions.get(0);
		// check installed version of HANA
		if (!isSP4orHigher(currentVersion)) {
			return false;
		}

		return needsMigration;
	}

	/**
	 * Only major version 2 qualifies. For example, revision 45 gives true, revision 37 gives
	 * false, and any other major version gives false whatever its revision.
	 */
	private boolean isSP4orHigher(String currentVersion) {

		HdbVersion version = new HdbVersion(currentVersion);

		int major = version.getMajorVersion();
		int revision = version.getRevision();
		if ((major == 2) && (revision >= 40)) {
			return true;
		}
		return false;
	}

	/**
	 * Serial path used when there are fewer than two jobs. It runs the three statements on the
	 * shared connection and, unlike the threaded workers, neither skips very large tables nor
	 * catches per-table errors.
	 */
	private void mergeTables(List<TableRecordCount> tablesToMigrate) {
		for (TableRecordCount table : tablesToMigrate) {
			connection.executeSQLCommand(this.countStarSql + table.getTable() + "\" WITH HINT(IGNORE_PLAN_CACHE)");
			connection.executeSQLCommand(this.mergeTableSql + table.getTable() + "\" FORCE REBUILD");
			connection.executeSQLCommand("UNLOAD \"" + table.getTable() + "\"");
		}
	}
	
	/**
	 * Prefixes that callers complete with the table name and a closing quote.
	 */
	String countStarSql = "SELECT COUNT(*) FROM \"";
	String mergeTableSql = "MERGE DELTA OF \"";

	/**
	 * Futures of the submitted workers, polled by allTasksCompleted; entries from earlier calls
	 * stay in the list.
	 */
	List<Future> tasks = new ArrayList<Future>();

	/**
	 * Splits the tables round-robin over the workers, each with its own pooled connection, and
	 * blocks until every future is done. Example: 7 tables and 3 jobs give chunks of tables
	 * {0,3,6}, {1,4} and {2,5}.
	 */
	private void mergeTablesParalell(int jobs, List<TableRecordCount> tablesToMigrate) {

		if (jobs < 2) {
			this.mergeTables(tablesToMigrate);
			return;
		}
		else {
			// Capping jobs at the table count gives every worker at least one table; for example,
			// 2 tables with 10 jobs start only 2 workers.
			if (tablesToMigrate.size() < jobs) {
				jobs = tablesToMigrate.size();
			}
			LogFactory.writeLogEntry(getClass(), "Will use " + jobs + " jobs for migration. " +
					"Number of migration jobs can be set: [NSE]parprocs=10 " +
					"-> in tmp/HdbsllibMem.txt and restart the SUM phase");
		}

		ExecutorService executorService = Executors.newFixedThreadPool(jobs);

		long start = System.currentTimeMillis();

		LogFactory.writeLogEntry(getClass(), "Start migration at " + start);

		List<List<TableRecordCount>> chunks = new ArrayList<List<TableRecordCount>>();
		Map<Integer, List<TableRecordCount>> chunksMap = new HashMap<Integer, List<TableRecordCount>>(jobs);
		for (int i = 0; i < jobs; i++) {
			chunks.add(new ArrayList<TableRecordCount>());
			chunksMap.put(i, new ArrayList<TableRecordCount>());
		}
		for (int i = 0; i < tablesToMigrate.size(); i++) {
			chunksMap.get(i % jobs).add(tablesToMigrate.get(i));
		}

		// The pool is sized to jobs so that each worker can hold one connection for its whole
		// chunk.
		pool = new JdbcConnectionPool(jdbcDriver, database, jobs);

		for (int i = 0; i < jobs; i++) {
			class MergeThread
					implements Runnable {
				List<TableRecordCount> tablesToMerge;

				MergeThread(List<TableRecordCount> list) {
					this.tablesToMerge = list;
				}

				@Override
				public void run() {
					// Each worker sets the SQL user on its pooled connection before use and
					// returns the connection after its chunk.
					JdbcConnection conn = pool.getConnection();
					conn.setConnectUser(sqlUser);
					for (TableRecordCount table : this.tablesToMerge) {

						// tables with 2 billion records or more are skipped
						if (table.getRecordCount() < 2000000000) {
							// Errors are logged per table, so one failing table does not stop the
							// rest of the chunk.
							try {
								conn.executeSQLCommand(countStarSql + table.getTable() + "\" WITH HINT(IGNORE_PLAN_CACHE)");
								conn.executeSQLCommand(mergeTableSql + table.getTable() + "\" FORCE REBUILD");
								conn.executeSQLCommand("UNLOAD \"" + table.getTable() + "\"");
							}
							catch (Exception e) {
								LogFactory.writeLogEntry(getClass(), "Error during migration of table " +
										table.getTable() + " " + e.toString());
							}
						}
						else if ((null != table) && (null != table.getTable())) {
							LogFactory.writeLogEntry(getClass(), "Skip table " + table.getTable() + " with record count " +
										table.getRecordCount() + " rows!");
						}
					}
					pool.releaseConnection(conn);
				}
			}
			Runnable worker = new MergeThread(chunksMap.get(i));

			Future<?> future = executorService.submit(worker);
			tasks.add(future);
		}

		// Polls on a timed wait that grows by 1 s each round, from 1 s up to 20 s; an interrupt is
		// only logged and waiting goes on.
		int waitTime = 1000;
		synchronized (this) {
			while (!allTasksCompleted()) {
				try {
					wait(waitTime);
					if (waitTime < (20 * 1000)) {
						waitTime = waitTime + 1000;
					}
				}
				catch (InterruptedException e) {
					LogFactory.writeLogEntry(getClass(), "Error while waiting all tasks to complete " + e.getMessage());
				}
			}
		}

		try {
			// Every future is done by now, so these calls only release the executor threads and
			// the pooled connections.
			executorService.awaitTermination(800, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {
			executorService.shutdownNow();
		}

		this.pool.shutdown();

		executorService.shutdown();

		long finish = System.currentTimeMillis();

		// Integer division truncates the seconds; for example, 2500 ms logs 2.
		long timeElapsed = finish - start;

		LogFactory.writeLogEntry(getClass(), "End migration at " + finish);
		LogFactory.writeLogEntry(getClass(), "Elapsed time for migration: " + timeElapsed / 1000 + " seconds.");
	}

	private boolean allTasksCompleted() {
		for (Future task : this.tasks) {
			if (!task.isDone()) {
				return false;
	}
}
		return true;
	}

	private boolean cancelAllTasks() {
		for (Future task : this.tasks) {
			if (!task.isDone()) {
				task.cancel(true);
	}
}
		return true;
	}

	/**
	 * Averages the numeric cpu_cores values over all hosts and caps the result at 40; non-numeric
	 * values are logged and ignored. For example, 16 and 32 cores give 24, and 48 and 64 give 56,
	 * which is capped to 40.
	 */
	private int determineCoresNumberOnHana() {

		int res = 10;
		int core = 0;

		List<Integer> threadsList = new ArrayList<Integer>();

		String cpuSql = "select value from SYS.M_HOST_INFORMATION where key in ('cpu_cores')";
		List<String> cores = connection.executeSQLCommand(cpuSql);
		for (String number : cores) {
			try {
				core = new Integer(number);
				threadsList.add(core);
			}
			catch (NumberFormatException e) {
				LogFactory.writeLogEntry(getClass(), number + " is not a number. " + e.getMessage());
			}
		}
		int sum = 0;
		for (Integer threads : threadsList) {
			sum = sum + threads;
		}
		res = sum / threadsList.size();
		if (res > 40) {
			res = 40;
		}	

		return res;
	}

	/**
	 * Selects tables with columns persisted as VIRTUAL_FILE or VIRTUAL_PAGED, skips time-selection
	 * range partitions, and sums RECORD_COUNT per table. The marker comment is where SHD_EXECUTE
	 * splices in the DD09L~ restriction.
	 */
	String oldPersistenceTablesSql = "SELECT TABLE_NAME, "
			+ "SUM(RECORD_COUNT) "
			+ "FROM SYS.M_CS_TABLES AS M_CS_TAB "
			+ "WHERE SCHEMA_NAME = CURRENT_SCHEMA "
			+ "AND TABLE_NAME IN " + "/*dd09l_addition*/" + " ( SELECT DISTINCT TABLE_NAME "
			+ "FROM SYS.M_CS_COLUMNS_PERSISTENCE "
			+ "WHERE SCHEMA_NAME = M_CS_TAB.SCHEMA_NAME "
			+ "AND PERSISTENCE_TYPE in ('VIRTUAL_FILE', 'VIRTUAL_PAGED') "
			+ ") "
			+ "AND TABLE_NAME NOT IN "
			+ "( SELECT TABLE_NAME FROM SYS.TABLES "
			+ "WHERE SCHEMA_NAME = M_CS_TAB.SCHEMA_NAME "
			+ "AND SUBSTR(PARTITION_SPEC, 1, 20) =  'RANGE[TIME SELECTION' ) "
			+ "GROUP BY TABLE_NAME";

	// install time of the first HANA revision 10 or later
	String HANA2Rev10TimestampSql = "SELECT MIN(INSTALL_TIME) FROM SYS.M_DATABASE_HISTORY WHERE  "
			+ "VERSION >= '2.00.010.00.0000000000'";

	/**
	 * Any row returned here means a version below 2.00.010 was once installed, which adds the
	 * second search.
	 */
	String HANA2Rev10HistorySql = "SELECT INSTALL_TIME FROM SYS.M_DATABASE_HISTORY WHERE  "
			+ "VERSION < '2.00.010.00.0000000000'";

	/**
	 * Selects tables without any column persistence entry that were created before the first
	 * install of revision 10 or later, again skipping time-selection partitions.
	 */
	String tablesCreatedBeforeHANA2Rev10Sql = "SELECT TABLE_NAME, "
			+ "SUM(RECORD_COUNT) "
			+ "FROM SYS.M_CS_TABLES AS M_CS_TAB  "
			+ "WHERE SCHEMA_NAME = CURRENT_SCHEMA "
			+ "AND TABLE_NAME NOT IN "
			+ " ( SELECT DISTINCT TABLE_NAME FROM SYS.M_CS_COLUMNS_PERSISTENCE "
			+ "WHERE SCHEMA_NAME = M_CS_TAB.SCHEMA_NAME ) "
			+ "AND "
			+ " CREATE_TIME  < ( " + HANA2Rev10TimestampSql + " ) "
			+ " AND "
			+ " TABLE_NAME NOT IN "
			+ " ( SELECT TABLE_NAME FROM SYS.TABLES "
			+ "WHERE SCHEMA_NAME = M_CS_TAB.SCHEMA_NAME AND "
			+ "  SUBSTR(PARTITION_SPEC, 1, 20) =  'RANGE[TIME SELECTION' ) "
			+ " GROUP BY TABLE_NAME";

	/**
	 * Spliced in after "TABLE_NAME IN", it yields TABLE_NAME IN (DD09L~ names with load unit P or
	 * Q) AND TABLE_NAME IN (the virtual persistence subquery).
	 */
	String dd09l_addition =
			"( SELECT TABNAME AS TABLE_NAME FROM \"DD09L~\" WHERE LOAD_UNIT in ('P', 'Q') ) AND TABLE_NAME IN ";

	/**
	 * With SHD_EXECUTE only the DD09L~-restricted search runs; otherwise the virtual persistence
	 * search always runs, and the search for tables created before revision 10 runs only when the
	 * history lookup returns rows.
	 */
	private void findOldPersistenceTables() {

		if (this.dd09l_only) {
			findOldPersistenceTablesWithLoadUnitP();
			return;
		}

		queryDatabase(this.oldPersistenceTablesSql);

		// history lookup
		List<String> result = connection.executeSQLCommand(HANA2Rev10HistorySql);

		if (result.size() > 0) {
			queryDatabase(this.tablesCreatedBeforeHANA2Rev10Sql);
		}
	}

	/**
	 * Expects a table name in the first column and a record count in the second, and adds rows
	 * with count 0 to tablesZeroRecords and the rest to tablesRecords. An SQLException closes the
	 * shared connection and is rethrown as HdbException; any other exception is only logged, and
	 * rows already added are kept.
	 */
	private void queryDatabase(String sql) {

		ResultSet resultSet = null;
		try {
			Statement stmt = connection.getConnection().createStatement();
			LogFactory.writeLogEntry(getClass(), "Run SQL command: " + sql);
			if (stmt.execute(sql)) {
				resultSet = stmt.getResultSet();
				if (resultSet.next()) {
					do {
						String table = resultSet.getString(1);
						int count = resultSet.getInt(2);
						TableRecordCount tableRec = new TableRecordCount(table, count);
						if (0 == count) {
							this.tablesZeroRecords.add(tableRec);
						}
						else {
							this.tablesRecords.add(tableRec);
						}
					}
					while (resultSet.next());
				}
				resultSet.close();
			}
			stmt.close();
		}
		catch (SQLException sqle) {
			String message = "Error during execution of SQL command: " + sql + " " + sqle.getMessage();
			LogFactory.writeLogEntry(getClass(), message);
			connection.closeConnection();
			throw new HdbException(message);
		}
		catch (Exception e) {
			LogFactory.writeLogEntry(getClass(), "Could not find tables in old persistence format. " +
					e.getMessage());
		}
	}

	private void findOldPersistenceTablesWithLoadUnitP() {

		// Without a LOAD_UNIT field in DD09L~ nothing is searched, so both lists stay empty and
		// execute reports true.
		if (!BasisUtils.tableHasField("DD09L~", "LOAD_UNIT", this.connection)) {
			return;
	}

		try {
			queryDatabase(this.oldPersistenceTablesSql.replace("/*dd09l_addition*/", dd09l_addition));
		}
		catch (Exception e) {
			LogFactory.writeLogEntry(getClass(),
					"Could not find tables in old persistence format which have LOAD_UNIT = 'P' in DD09L~. " +
							e.getMessage());
			// Failures of the restricted search abort the run instead of only being logged.
			throw new HdbException(e.getMessage());
		}
	}
  
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		resultFileWriter = writer;
	}
	
}
