/*
 * Finds column-store tables in the current schema that have columns with VIRTUAL_FILE or
 * VIRTUAL_PAGED persistence, and rebuilds them with MERGE DELTA ... FORCE REBUILD. The rebuild
 * runs serially on one connection, or across a thread pool with pooled connections, or is only
 * written out as an SQL script. setArguments must run before execute, and so must
 * setResultFileWriter, because execute appends "true" or "false" to that writer. Options from
 * ADD_OPTIONS and from a memory section are parsed into the shared fields parprocs, createSqlFile
 * and dd09l_only, which then steer table discovery and the merge mode.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SanityMergeOldPersistenceTables implements CmdClazz {
    private Database database = null;
    private DatabaseSqlUser sqlUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;
    private JdbcConnectionPool pool = null;
    private ResultFileWriter resultFileWriter;
    /**
     * Replaced wholesale by the discovery queries; while it stays empty, execute reports "true"
     * without merging anything.
     */
    private List<String> tables = new ArrayList<String>();
    private boolean createSqlFile = false;
    /**
     * Stays null unless a "parprocs=" option parses as an integer; null or a value below 2 selects
     * the serial merge.
     */
    Integer parprocs = null;
    /**
     * Set by the SHD_EXECUTE option; it narrows discovery to tables that also have LOAD_UNIT = 'P'
     * in DD09L~.
     */
    private boolean dd09l_only = false;
    private String addOptions = null;
    /**
     * Option words are matched case-insensitively; CHECK switches from merging to script
     * generation.
     */
    private static String CHECK = "CHECK";
    private static String SHD_EXECUTE = "SHD_EXECUTE";

    protected SanityMergeOldPersistenceTables() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        sqlUser = DatabaseSqlUserFactory.getUser(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        if (parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {
            addOptions = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
        }
    }

    @Override
    public void execute() {
        // A memory value of false, no or 0 (any case) disables the command before any connection
        // is opened, and no result is written. Any other value is parsed as an option list.
        HdbsllibMem mem = HdbsllibMem.getInstance();
        String memParams = null;
        if (null != mem) {
            memParams = mem.read("[MergeOldPersictenceTables]");
        }
        if (null != memParams && (memParams.equalsIgnoreCase("false") || memParams.equalsIgnoreCase("no") || memParams.equalsIgnoreCase("0"))) {
            LogFactory.writeLogEntry(getClass(), "found [MergeOldPersictenceTables]" + memParams + ". Stop MergeOldPersictenceTables");
            return;
        }
        connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        connection.setConnectUser(sqlUser);
        // The NSE setting is unset before discovery or merging, even when no tables turn out to
        // need a merge.
        unsetNseConfiguration(connection, sqlUser);
        // addOptions is parsed before memParams, so a valid parprocs in memory overrides one from
        // ADD_OPTIONS. The flags are only ever set to true, never reset; for example "parprocs=4"
        // plus memory "parprocs=8, CHECK" gives parprocs 8 and script mode.
        if (null != addOptions) {
            readParams(addOptions);
        }
        if (null != memParams) {
            readParams(memParams);
        }
        // Below the version threshold no discovery runs, tables stays empty and the result is
        // "true".
        if (needsMigration()) {
            findOldPersictenceTables();
        }
        if (0 == tables.size()) {
            resultFileWriter.append("true");
            return;
        }
        LogFactory.writeLogEntry(getClass(), "Found " + tables.size() + " tables in old persistence format");
        // In CHECK mode the tables are only listed in a script and left unmerged, which is why
        // "false" is reported.
        if (createSqlFile) {
            createSqlFile();
            resultFileWriter.append("false");
            return;
        }
        // For example, parprocs=1 merges serially, and parprocs=4 merges across up to 4 worker
        // threads.
        if (null == parprocs) {
            mergeTables();
        } else if (parprocs < 2) {
            mergeTables();
        } else {
            mergeTablesParalell(parprocs);
        }
        resultFileWriter.append("true");
    }

    /**
     * Reads nseconfig in indexserver.ini; only an explicit value "false" (any case) is unset,
     * while an absent or other value is left untouched.
     */
    private void unsetNseConfiguration(JdbcConnection connection, DatabaseUser user) {
        LogFactory.writeLogEntry(getClass(), "Checking enable_native_storage_extension configuration...");
        DatabaseConfiguration config = new DatabaseConfiguration(connection, user, DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
        DatabaseConfigurationSection section = config.getSection("nseconfig");
        String nse_config = section.getParameterValue("enable_native_storage_extension");
        if (null != nse_config && nse_config.equalsIgnoreCase("false")) {
            LogFactory.writeLogEntry(getClass(), "Found parameter enable_native_storage_extension: " + nse_config);
            section.unsetParameter("enable_native_storage_extension");
        }
    }

    /**
     * Overwrites oldPersistenceTables.sql in the working directory. For table ABC it writes SELECT
     * COUNT(*) FROM "ABC"; followed by MERGE DELTA OF "ABC" FORCE REBUILD;, the same pair of
     * statements the serial merge executes.
     */
    private void createSqlFile() {
        String fileName = "oldPersistenceTables.sql";
        File file = createFile(fileName);
        PrintWriter pw;
        try {
            pw = new PrintWriter(new FileWriter(file, false));
        } catch (FileNotFoundException e) {
            throw new HdbException(e.getMessage());
        } catch (IOException e) {
            throw new HdbException(e.getMessage());
        }
        for (String table : tables) {
            StringBuilder sb = new StringBuilder(countStarSql).append(table).append("\";");
            pw.println(sb.toString());
            sb = new StringBuilder(mergeTableSql).append(table).append("\" FORCE REBUILD;");
            pw.println(sb.toString());
            pw.flush();
        }
        pw.close();
        LogFactory.writeLogEntry(getClass(), "Sql script " + file.getAbsolutePath() + " generated.");
    }

    /**
     * An existing file is returned as is; a failed creation becomes an HdbException.
     */
    private File createFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();
                if (!created) {
                    throw new HdbException(file + " could not be created!");
                }
            } catch (IOException e) {
                throw new HdbException(e.getMessage());
            }
        }
        return file;
    }

    /**
     * Options are comma-separated and trimmed. The "parprocs=" prefix is case-sensitive and its
     * last occurrence wins. A non-numeric value such as "parprocs=x" is logged and leaves parprocs
     * unchanged.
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
                createSqlFile = true;
            }
            if (part.equalsIgnoreCase(SHD_EXECUTE)) {
                dd09l_only = true;
            }
            LogFactory.writeLogEntry(getClass(), "Received option: " + part);
        }
        if (parProcsParam.length() > 0) {
            try {
                parprocs = Integer.parseInt(parProcsParam);
            } catch (NumberFormatException e) {
                LogFactory.writeLogEntry(getClass(), parProcsParam + " is not a number. " + e.getMessage());
            }
        }
    }

    /**
     * Takes the version string from the first row of SYS.M_DATABASE.
     */
    private boolean needsMigration() {
        boolean needsMigration = true;
        String dbVersionSql = "SELECT VERSION FROM SYS.M_DATABASE";
        List<String> versions = connection.executeSQLCommand(dbVersionSql);
        String currentVersion = versions.get(0);
        if (!isSP4orHigher(currentVersion)) {
            return false;
        }
        return needsMigration;
    }

    /**
     * Only major version 2 passes, and only with revision 40 or above: 2 with revision 37 gives
     * false, 2 with revision 45 gives true.
     */
    private boolean isSP4orHigher(String currentVersion) {
        HdbVersion version = new HdbVersion(currentVersion);
        int major = version.getMajorVersion();
        int revision = version.getRevision();
        if (major == 2 && revision >= 40) {
            return true;
        }
        return false;
    }

    /**
     * Each table gets a COUNT(*) followed by its merge, in list order, on the single shared
     * connection.
     */
    private void mergeTables() {
        for (String table : tables) {
            connection.executeSQLCommand(countStarSql + table + "\"");
            connection.executeSQLCommand(mergeTableSql + table + "\" FORCE REBUILD");
        }
    }

    /**
     * Statement prefixes that open a double-quoted identifier; callers append the table name and
     * the closing quote.
     */
    String countStarSql = "SELECT COUNT(*) FROM \"";
    String mergeTableSql = "MERGE DELTA OF \"";
    /**
     * Futures from the parallel run, read by allTasksCompleted, cancelAllTasks and the final
     * failure check.
     */
    List<Future> tasks = new ArrayList<Future>();

    /**
     * jobs is capped at the table count. Tables are dealt round-robin, so 5 tables and 2 jobs give
     * chunk 0 tables 0, 2 and 4 and chunk 1 tables 1 and 3. The pool is sized to jobs so each
     * worker can hold its own connection. Unlike the serial path, workers issue no COUNT(*).
     */
    private void mergeTablesParalell(int jobs) {
        if (tables.size() < jobs) {
            jobs = tables.size();
        }
        ExecutorService executorService = Executors.newFixedThreadPool(jobs);
        List<List<String>> chunks = new ArrayList<List<String>>();
        Map<Integer, List<String>> chunksMap = new HashMap<Integer, List<String>>(jobs);
        for (int i = 0; i < jobs; i++) {
            chunks.add(new ArrayList<String>());
            chunksMap.put(i, new ArrayList<String>());
        }
        for (int i = 0; i < tables.size(); i++) {
            chunksMap.get(i % jobs).add(tables.get(i));
        }
        pool = new JdbcConnectionPool(jdbcDriver, database, jobs);
        for (int i = 0; i < jobs; i++) {
            class MergeThread implements Runnable {
                List<String> tablesToMerge;

                MergeThread(List<String> list) {
                    tablesToMerge = list;
                }

                /**
                 * Borrows a pooled connection, switches it to the SQL user, merges its chunk in
                 * order, then returns the connection to the pool.
                 */
                public void run() {
                    JdbcConnection conn = pool.getConnection();
                    conn.setConnectUser(sqlUser);
                    for (String table : tablesToMerge) {
                        conn.executeSQLCommand(mergeTableSql + table + "\" FORCE REBUILD");
                    }
                    pool.releaseConnection(conn);
                }
            }
            Runnable worker = new MergeThread(chunksMap.get(i));
            Future<?> future = executorService.submit(worker);
            tasks.add(future);
        }
        // Polls completion on timeouts of 1 s, 2 s and so on, up to 20 s between checks; an
        // interrupt is logged and polling continues.
        int waitTime = 1000;
        synchronized (this) {
            while (!allTasksCompleted()) {
                try {
                    this.wait(waitTime);
                    if (waitTime < 20000) {
                        waitTime += 1000;
                    }
                } catch (InterruptedException e) {
                    LogFactory.writeLogEntry(getClass(), "Error while waiting all tasks to complete " + e.getMessage());
                }
            }
        }
        try {
            executorService.awaitTermination(800L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            executorService.shutdownNow();
        }
        pool.shutdown();
        executorService.shutdown();
        // Runs only after every task is done and the pool is shut down; the first failed future in
        // submission order is rethrown as an HdbException carrying the cause text.
        for (Future task : tasks) {
            try {
                task.get();
            } catch (ExecutionException e) {
                throw new HdbException("Merge of tables failed. " + String.valueOf(e.getCause()));
            } catch (InterruptedException e) {
                throw new HdbException(e.getMessage());
            }
        }
    }

    /**
     * Returns true for an empty task list.
     */
    private boolean allTasksCompleted() {
        for (Future task : tasks) {
            if (!task.isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Interrupts every unfinished task and always returns true.
     */
    private boolean cancelAllTasks() {
        for (Future task : tasks) {
            if (!task.isDone()) {
                task.cancel(true);
            }
        }
        return true;
    }

    /**
     * Averages cpu_cores over all returned rows and skips non-numeric values with a log entry;
     * integer division gives 12 for 16 and 8, and 11 for 16 and 7.
     */
    private int determineCoresNumber() {
        int res = 10;
        int core = 0;
        List<Integer> threadsList = new ArrayList<Integer>();
        String cpuSql = "select value from SYS.M_HOST_INFORMATION where key in ('cpu_cores')";
        List<String> cores = connection.executeSQLCommand(cpuSql);
        for (String number : cores) {
            try {
                core = new Integer(number);
                threadsList.add(core);
            } catch (NumberFormatException e) {
                LogFactory.writeLogEntry(getClass(), number + " is not a number. " + e.getMessage());
            }
        }
        int sum = 0;
        for (Integer threads : threadsList) {
            sum = sum + threads;
        }
        res = (sum / threadsList.size());
        return res;
    }

    /**
     * Distinct names of tables in the current schema with at least one column in either
     * persistence type; also reused as a subquery by the DD09L~ variant.
     */
    String oldPersictenceTablesSql =
      "select distinct TABLE_NAME from M_CS_COLUMNS_PERSISTENCE where SCHEMA_NAME = CURRENT_SCHEMA and (PERSISTENCE_TYPE = 'VIRTUAL_FILE' or PERSISTENCE_TYPE = 'VIRTUAL_PAGED')";

    /**
     * On a query failure the error is only logged and tables keeps its earlier empty list, so
     * execute reports "true".
     */
    private void findOldPersictenceTables() {
        if (dd09l_only) {
            findOldPersictenceTablesWithLoadUnitP();
            return;
        }
        try {
            tables = connection.executeSQLCommand(oldPersictenceTablesSql);
        } catch (Exception e) {
            LogFactory.writeLogEntry(getClass(), "Could not find tables in old persictence format. " + e.getMessage());
        }
    }

    private void findOldPersictenceTablesWithLoadUnitP() {
        // If field is not in DB this feature is skipped.
        if (!BasisUtils.tableHasField("DD09L~", "LOAD_UNIT", connection)) {
            return;
        }
        try {
            // Intersects the DD09L~ rows with LOAD_UNIT = 'P' with the old-persistence query used
            // as an IN subquery.
            tables = connection.executeSQLCommand(
              "select TABNAME from \"DD09L~\" where LOAD_UNIT = 'P' and TABNAME in (" + oldPersictenceTablesSql + ")");
        } catch (Exception e) {
            LogFactory.writeLogEntry(getClass(),
              "Could not find tables in old persictence format which have LOAD_UNIT = 'P' in DD09L~. " + e.getMessage());
        }
    }

    /**
     * Required before execute, which appends its result here on every path except the
     * memory-disabled early return.
     */
    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }

}
