package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfString;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.ws.Holder;

/**
 * Class to store the given BackupArchive in the system database.
 *
 */
public class BackupArchive implements Runnable {

    /**
     * Counts connection slots in use across every instance and thread; getConnection takes a slot
     * before connecting and run gives it back.
     */
    private static int conCounter;
    /**
     * Maps archive file name to its latest status; shared by all instances and returned as-is by
     * getStatus.
     */
    private static Properties result = new Properties();

    private static final String SUCCESS = "SUCCESS";
    private static final String INITIAL = "INITIAL";
    private static final String ERROR = "ERROR";
    private static final String INSERTING = "INSERTING";
    private static final String DOWNLOADING = "DOWNLOADING";
    private static final String CONNECTED = "CONNECTED";
    private static final String FINALIZING = "FINALIZING";
    private static final String RETRY = "RETRY";

    private static int maxConnections = 10;
    private static int maxRetries = 10;

    private Connection con;
    private File path;
    private String tableName;
    private boolean success;
    private String url;
    private String user;
    private String password;
    private static URLClassLoader loader;
    private File driver;
    private String fileName;
    private URL[] driverURL;
    private PrintStream out;
    private Properties properties;
    /**
     * When port is null, run only uploads. Only the eight-argument constructor sets port and
     * pyCommand.
     */
    private SAPControlPortType port = null;
    private String pyCommand = null;

    /**
     * Constructor
     *
     * @param path       the physical path to the BackupArchive
     * @param driver     the physical path to the JDBC driver
     * @param url        the JDBC URL
     * @param user       the database user/schema
     * @param pw         the password to use
     * @param properties the connection properties
     * @throws Exception In case the given path is not accessible.
     */
    public BackupArchive(String path, String driver, String url, String user, String pw, Properties properties) throws Exception {
        this.path = new File(path);
        // Only an existing, readable regular file is accepted; otherwise the constructor throws
        // before any log file or status entry is created.
        if (this.path.exists() && this.path.isFile() && this.path.canRead()) {
            this.url = url;
            this.user = user;
            this.password = pw;
            this.driver = new File(driver);
            this.fileName = this.path.getName();

            // For example, "data.tar.gz" becomes table "DATA_TAR_GZ".
            this.tableName = getTableNameFromFilename(this.path.getName());
            this.properties = properties;

            URL[] driverURL = {this.driver.toURI().toURL()};
            this.driverURL = driverURL;

            setLoggin();
            setStatus(getName(), INITIAL);
        } else {
            throw new Exception("ERROR: BackupArchive " + path + " not accessible.");
        }
    }

    /**
     * Constructor
     * Same as the regular one but now a SOAP connection is added.
     * The SOAP connection is used to download the backup archive on the database host and extract it there.
     *
     * @param path       the physical path to the BackupArchive
     * @param driver     the physical path to the JDBC driver
     * @param url        the JDBC URL
     * @param user       the database user/schema
     * @param pw         the password to use
     * @param properties the connection properties
     * @param port       the SAP control port used for the remote execution
     * @param command    the command that downloads and extracts the archive
     * @throws Exception In case the given path is not accessible.
     */
    public BackupArchive(String path, String driver, String url, String user, String pw, Properties properties, SAPControlPortType port, String command) throws Exception {
        this.path = new File(path);
        // Same checks and setup as the six-argument constructor, plus the remote execution
        // settings.
        if (this.path.exists() && this.path.isFile() && this.path.canRead()) {
            this.url = url;
            this.user = user;
            this.password = pw;
            this.driver = new File(driver);
            this.fileName = this.path.getName();

            this.tableName = getTableNameFromFilename(this.path.getName());
            this.properties = properties;

            URL[] driverURL = {this.driver.toURI().toURL()};
            this.driverURL = driverURL;

            setLoggin();
            setStatus(getName(), INITIAL);

            this.port = port;
            this.pyCommand = command;
        } else {
            throw new Exception("ERROR: BackupArchive " + path + " not accessible.");
        }
    }

    /**
     * Create a logger.
     *
     * @throws IOException If the log file could not be created.
     */
    private void setLoggin() throws IOException {
        // The log is named after the archive file in the working directory; opening without append
        // replaces any earlier log.
        File log = new File(getName() + ".log");
        FileOutputStream fout = new FileOutputStream(log);
        out = new PrintStream(fout);
        out.println("---------------------------- Begin logging ----------------------------");
    }

    /**
     * Add a log line to the logger
     *
     * @param line The text line to log.
     */
    private void log(String line) {
        out.println(new Timestamp(System.currentTimeMillis()) + ": " + line);
    }

    /**
     * Method to connect to the database system using the JDBC driver.
     *
     * @param name   the name of the connection
     * @param driver the path to the JDBC driver
     * @param prop   the connection properties
     * @param url    the JDBC URL
     * @return the connection to the database system
     * @throws Exception In case the connection could not be established.
     */
    private static Connection getConnection(String name, URL[] driver, Properties prop, String url) throws Exception {
        Connection con;

        // A loader is built once per driver jar and reused. Its parent is the platform loader, which
        // holds java.sql but no driver, so the driver class comes from the given jar only.
        synchronized (BackupArchive.class) {
            if (loader == null || !Arrays.equals(loader.getURLs(), driver)) {
                loader = new URLClassLoader(driver, ClassLoader.getPlatformClassLoader());
            }
        }

        Class<?> driverClass = loader.loadClass("com.sap.db.jdbc.Driver");
        if (!Driver.class.isAssignableFrom(driverClass))//NOPMD
            throw new HdbException("Class com.sap.db.jdbc.Driver is not a java.sql.Driver.");
        Driver driverInstance = (Driver) driverClass.newInstance();

        // Waits with no time limit, polling every 5 seconds for a free slot. The slot is taken
        // before connect and given back here when connect throws; otherwise the caller releases it.
        while (true) {
            if (upCounter()) {
                try {
                    con = driverInstance.connect(url, prop);
                } catch (Exception e) {
                    downCounter();
                    throw e;
                }
                break;
            }
            Thread.sleep(5000);
        }

        return con;
    }

    /**
     * @return true if the amount of current connections is less than max connections.
     */
    private static synchronized boolean upCounter() {
        if (conCounter < getMaxConnections()) {
            updateCount(1);
            return true;
        }
        return false;
    }

    /**
     * Reduce the current number of connections by 1.
     */
    private static void downCounter() {
        updateCount(-1);
    }

    /**
     * Method for thread safe adding to conCounter.
     *
     * @param i value to add to conCounter
     */
    private static synchronized void updateCount(int i) {
        // Synchronized on the class so concurrent updates from different threads are not lost.
        conCounter += i;
    }

    /**
     * Set the status of a given archive in the thread safe data property.
     *
     * @param name   The name of the archive.
     * @param status The actual status of the given archive.
     */
    private synchronized void setStatus(String name, String status) {
        result.setProperty(name, status);
    }

    /**
     * Helping method to determine the table name of given path string.
     *
     * @param pathString the physical path of the BackupArchive
     * @return the name of the BackupArchive
     */
    public static String getTableNameFromPath(String pathString) {
        // Leading directories are dropped, then the name is upper-cased with Locale.ENGLISH and
        // dots replaced, e.g. "/tmp/a.b" gives "A_B".
        return new File(pathString).getName().toUpperCase(Locale.ENGLISH).replace('.', '_');
    }

    /**
     * Helping method to determine the table name of given path string.
     *
     * @param archiveName the name of the BackupArchive
     * @return the name the BackupArchive
     */
    private static String getTableNameFromFilename(String archiveName) {
        return archiveName.toUpperCase(Locale.ENGLISH).replace('.', '_');
    }

    /**
     * This method will be executed once the thread is started.
     * The actual task consists of fulfilling the following steps.
     * 1) Load the backup archive into a temporary table in HANA.
     * 2) Release the connection slot.
     * 3) Download the backup archive back to the physical host of HANA.
     * 4) Extract the backup archive.
     */
    @SuppressWarnings({"checkstyle:methodlength", "PMD.AssignmentInOperand", "PMD.CommentRequired", "PMD.CyclomaticComplexity", "PMD.UseTryWithResources"})
    @Override
    public void run() {
        this.success = false;
        Properties prop = properties;
        // This writes user and password into the caller's Properties object, not a copy.
        prop.setProperty("user", user);
        prop.setProperty("password", password);

        boolean success = false;
        PreparedStatement pstmt = null;
        Statement stmt = null;

        /*
            Retry as often as the maximum number of retries.
         */
        for (int r = 1; r <= getMaxRetries(); r++) {
            boolean slotHeld = false;
            try {
                if (r > 1) {
                    out.println("----------------------------   Retrying  ----------------------------");
                }
                con = getConnection(getName(), this.driverURL, prop, this.url);
                slotHeld = true;
                setStatus(getName(), CONNECTED);
                log("Loading archive " + path.getName() + "... (Try number " + r + ").");
                // The start time is taken after the connection is obtained, so time spent waiting
                // for a slot is not counted.
                long start = System.nanoTime();
                stmt = con.createStatement();

                /*
                 *  Load the backup archive into a temporary table in HANA.
                 */
                try {
                    // The table is dropped first so each attempt reloads into an empty table; a
                    // failed drop is only logged.
                    stmt.execute("DROP TABLE \"" + this.tableName.replace("\"", "\"\"") + "\"");
                } catch (SQLException e) {
                    log("WARNING: " + this.tableName + " not dropped. [" + e.toString() + "]");
                }
                stmt.execute("CREATE TABLE \"" + this.tableName.replace("\"", "\"\"") + "\" (ARCHIVE_NAME CHAR(50), ARCHIVE BLOB MEMORY THRESHOLD 1000)");
                log("Insert " + path.getName() + " into \"" + this.tableName + "\": starting.");
                System.out.println(getTableName() + ": Upload starting.");
                // ARCHIVES status for this table moves from UPLOADING to LOADED, and with a port
                // on to DOWNLOADING and FINISHED. Single quotes are doubled for the literal.
                stmt.executeUpdate("UPDATE ARCHIVES SET STATUS = 'UPLOADING' WHERE ARCHIVE_TABLE = '" + this.getTableName().replace("'", "''") + "'");
                try (InputStream inputStream = new FileInputStream(path)) {
                    setStatus(getName(), INSERTING);
                    pstmt = con.prepareStatement("INSERT INTO \"" + this.tableName.replace("\"", "\"\"") + "\" values (?, ?)");
                    pstmt.setString(1, this.fileName);
                    pstmt.setBlob(2, inputStream);
                    pstmt.execute();
                    pstmt.close();
                }
                long end = System.nanoTime();

                stmt.executeUpdate("UPDATE ARCHIVES SET STATUS = 'LOADED' WHERE ARCHIVE_TABLE = '" + this.getTableName().replace("'", "''") + "'");
                log("Insert " + path.getName() + " into \"" + this.tableName + "\": successful. (Elapsed time: " + BackupArchive.duration(start, end, true) + " minutes)");

                /*
                 *  If a SAP control port is given, download and extract the backup archive on the HANA host.
                 */
                if(port != null) {
                    setStatus(getName(), DOWNLOADING);
                    System.out.println(getTableName() + ": Upload finished.");

                    // Release the connection slot before the download starts.
                    downCounter();
                    slotHeld = false;
                    // The slot is already released, but the same connection stays open for this
                    // and the FINISHED update.
                    stmt.executeUpdate("UPDATE ARCHIVES SET STATUS = 'DOWNLOADING' WHERE ARCHIVE_TABLE = '" + this.getTableName().replace("'", "''") + "'");
                    System.out.println(getTableName() + ": Download started.");
                    // A failed remote run becomes an HdbException, so the catch below retries the
                    // whole attempt, including dropping and reloading the table.
                    if(!downloadAndUnzipBackupWithPython(this.tableName)) {
                        System.out.println(getTableName() + " archive extraction failed.");
                        throw new HdbException(getTableName() + " archive extraction failed.");
                    }
                    System.out.println(getTableName() + " archive extracted successfully.");
                    System.out.println(getTableName() + ": Download finished.");
                    // Measured from the same start as the upload, so this elapsed time covers
                    // upload plus download.
                    end = System.nanoTime();
                    log("Download from \"" + this.tableName + "\": successful. (Elapsed time: " + BackupArchive.duration(start, end, true) + " minutes)");
                    stmt.executeUpdate("UPDATE ARCHIVES SET STATUS = 'FINISHED' WHERE ARCHIVE_TABLE = '" + this.getTableName().replace("'", "''") + "'");
                    this.success = true;
                } else{
                    // Without a port the task ends after the upload and releases the slot here.
                    this.success = true;
                    downCounter();
                    slotHeld = false;
                }

                stmt.close();
                setStatus(getName(), FINALIZING);
                con.close();
                // Only this local flag ends the loop; this.success is set earlier, before the
                // connection is closed.
                success = true;
                setStatus(getName(), SUCCESS);
            } catch (Exception e) {
                if (slotHeld) {
                    downCounter();
                }
                log("Insert " + path.getName() + " into " + this.tableName + ": failed.");
                e.printStackTrace(out);
                // The last attempt ends in ERROR. Earlier ones are marked RETRY and wait 10
                // seconds, or 70 seconds in total when the exception text mentions
                // GLOBAL_ALLOCATION_LIMIT.
                if (r >= getMaxRetries()) {
                    setStatus(getName(), ERROR);
                } else {
                    setStatus(getName(), RETRY);

                    try {
                        Thread.sleep(10000);
                        if (e.toString().indexOf("GLOBAL_ALLOCATION_LIMIT") != -1) {
                            log("Out of Memory error... go to sleep for a minute.");
                            Thread.sleep(60000);
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        Thread.currentThread().interrupt();
                        setStatus(getName(), ERROR);
                        break;
                    }
                }
            }
            finally {
                 // Runs on every path; the break skips the remaining attempts once one has
                 // succeeded.
                 IOUtils.closeQuietly(pstmt);
                 IOUtils.closeQuietly(con);
                 if (success) {
                     break;
                 }
            }
        }
        out.println("---------------------------- End logging ----------------------------");
        out.flush();
        out.close();
    }

    /**
     * Download and extract the backup archive by executing the configured command remotely through SOAP.
     *
     * @param table_name the backup archive that should be downloaded and extracted.
     * @return true if the command finished with exit code 0.
     */
    public boolean downloadAndUnzipBackupWithPython(String table_name) {
        // These holders are filled by osExecute as out-parameters.
        Holder<Integer> pid = new Holder<>();
        Holder<ArrayOfString> lines = new Holder<>();
        Holder<Integer> exitcode = new Holder<>();
        // For example, table "DATA_TGZ" writes "DATA_TGZ_ARCHIVE_DOWNLOAD_EXTRACT.trc".
        String traceFile = table_name + "_ARCHIVE_DOWNLOAD_EXTRACT.trc";
        // The table name is appended as the last argument after one space, without quoting.
        String command = pyCommand + " " + table_name;
        log("Execute " + command + " remotely. Output written to file " + traceFile + " in the HANA host trace directory.");
        port.osExecute(command, 0, 0, traceFile, exitcode, pid, lines);
        // A missing exit code counts as failure, the same as a non-zero one.
        if (exitcode.value != null && exitcode.value  == 0){
            // pid is never null here; when its value is null, the concatenation prints "null". The
            // cast lets both branches share one type.
            log("Backup archives downloaded and extracted. (pid=" + (pid == null ? "null" : (Serializable) pid.value ) + ")");
            return true;
        }else {
            log("Archives download/extract failed. (pid=" + (pid == null ? "null" : (Serializable) pid.value ) + "). " +
                    "For more details, check trace file " + "trace/" + traceFile + ".");
            // The remote output lines go to the shared log through LogFactory, not to this
            // archive's own log.
            for(String line: lines.value.getItem()) {
                LogFactory.writeLogEntry(this.getClass(), line);
            }
        }
        return false;
    }

    /**
     * Calculate the duration between two timestamps in ns and return as a MM:SS String.
     *
     * @param start The starting timestamp in ns.
     * @param end   The ending timestamp in ns.
     * @return a String in format MM:SS
     */
    public static String durationMin(long start, long end) {
        return BackupArchive.duration(start, end, false);
    }

    /**
     * Calculate the duration between two timestamps in ns and return as a MM:SS.sss String.
     *
     * @param start  The starting timestamp in ns.
     * @param end    The ending timestamp in ns.
     * @param millis will the duration contains milliseconds.
     * @return a String in format MM:SS.sss
     */
    public static String duration(long start, long end, boolean millis) {
        // Worked example: 61050 ms gives 1 minute, then 1 second, leaving 50 ms, which prints as
        // "01:01.050".
        long duration = TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS);

        long min = 0L;
        long sec = 0L;
        long msec = 0L;

        if (duration >= 60000L) {
            min = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS);
            duration = duration % 60000L;
        }

        if (duration >= 1000L) {
            sec = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
            duration = duration % 1000L;
        }

        String msecs = "";
        if (millis) {
            msec = duration;
            msecs = ".";
            // Manual zero padding to three digits: 7 becomes ".007" and 45 becomes ".045".
            if (msec < 100L){
                msecs += "0";
            }
            if (msec < 10L){
                msecs += "0";
            }
            msecs += msec;
        }

        return (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec: sec) + msecs;
    }

    /**
     * @return the file name of the BackupArchive
     */
    public String getName() {
        return this.path.getName();
    }

    /**
     * @return the current results as {archive name, status} tupel.
     */
    public static Properties getStatus() {
        return result;
    }

    /**
     * @return the current conCounter
     */
    public static int getCounter() {
        return conCounter;
    }

    /**
     * @return the maxConnections
     */
    public static int getMaxConnections() {
        return maxConnections;
    }

    /**
     * @param maxConnections the maxConnections to set
     */
    public static void setMaxConnections(int maxConnections) {
        BackupArchive.maxConnections = maxConnections;
    }

    /**
     * @return the maxRetries
     */
    public static int getMaxRetries() {
        return maxRetries;
    }

    /**
     * @param max the max retries to set
     */
    public static void setMaxRetries(int max) {
        maxRetries = max;
    }

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }
}
