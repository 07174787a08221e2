package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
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

/**
 * Class to store the given BackupArchive in the system database.
 *
 */
public class Archive implements Runnable {

    /**
     * Counts connection slots in use across every instance and thread; getConnection takes a slot
     * before connecting and run gives it back, so at most maxConnections connects are expected at
     * once.
     */
    private static int conCounter;
    /**
     * Maps archive file name to its latest status; shared by all instances, and getStatus hands
     * out this same object.
     */
    private static Properties result = new Properties();

    private static final String SUCCESS = "SUCCESS";
    private static final String INITIAL = "INITIAL";
    private static final String ERROR = "ERROR";
    private static final String INSERTING = "INSERTING";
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
    public Archive(String path, String driver, String url, String user, String pw, Properties properties) throws Exception {
        this.path = new File(path);
        // Only an existing, readable regular file is accepted; otherwise the constructor throws
        // before any log file or status entry is created.
        if (this.path.exists() && this.path.isFile() && this.path.canRead()) {
            this.url = url;
            this.user = user;
            this.password = pw;
            this.driver = new File(driver);
            this.fileName = this.path.getName();

            // The table name is the upper-cased file name with dots replaced, e.g. "data.tar.gz"
            // becomes "DATA_TAR_GZ".
            this.tableName = getTableNameFromFilename(this.path.getName());
            this.properties = properties;

            URL[] driverURL = {this.driver.toURI().toURL()};
            this.driverURL = driverURL;

            // The log must be open before run, which writes to it without checking.
            setLoggin();
            setStatus(getName(), INITIAL);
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
        // The log is named after the archive file and placed in the working directory, e.g.
        // "data.tar.gz.log"; opening without append replaces any earlier log of the same archive.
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
        synchronized (Archive.class) {
            if (loader == null || !Arrays.equals(loader.getURLs(), driver)) {
                loader = new URLClassLoader(driver, ClassLoader.getPlatformClassLoader());
            }
        }

        Class<?> driverClass = loader.loadClass("com.sap.db.jdbc.Driver");
        // Checking the type before instantiating gives an HdbException instead of a
        // ClassCastException when the jar holds an unrelated class of that name.
        if (!Driver.class.isAssignableFrom(driverClass))//NOPMD
            throw new HdbException("Class com.sap.db.jdbc.Driver is not a java.sql.Driver.");
        Driver driverInstance = (Driver) driverClass.newInstance();

        // Waits with no time limit, polling every 5 seconds until a slot is free. The slot is
        // taken before connect and given back here if connect throws; otherwise the caller must
        // release it.
        while (true) {
            if (upCounter()) {
                try {
                    con = driverInstance.connect(url, prop);
                }
                catch (Exception e) {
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
        // Synchronized on the class so concurrent increments and decrements from different threads
        // are not lost.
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
        // Same mapping as getTableNameFromFilename, but leading directories are dropped first,
        // e.g. "/tmp/a.b" gives "A_B". Locale.ENGLISH keeps the upper-casing independent of the
        // default locale.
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
     * Will be executed when thread is started. Will create a table with given name from this Object and
     * load the BackupArchive into this table.
     */
    @Override
    public void run() {
        this.success = false;
        // This is the caller's Properties object, not a copy, so user and password are written
        // into it.
        Properties prop = properties;
        prop.setProperty("user", user);
        prop.setProperty("password", password);

        boolean success = false;
        // r numbers the attempts from 1; with maxRetries below 1 no attempt is made and the status
        // stays INITIAL.
        int r = 1;
        PreparedStatement pstmt = null;
        Statement stmt = null;

        while ((r <= getMaxRetries())) {
            boolean counted = false;
            try {
                if (r > 1) {
                    out.println("----------------------------   Retrying  ----------------------------");
                }
                log("Loading archive " + path.getName() + "... (Try number " + r + ").");
                long start = System.nanoTime();
                con = getConnection(getName(), this.driverURL, prop, this.url);
                counted = true;
                setStatus(getName(), CONNECTED);

                stmt = con.createStatement();

                try {
                    // The table is dropped first so a retry or rerun starts empty; a failed drop,
                    // e.g. because the table does not exist yet, is only logged. Doubling double
                    // quotes keeps the name one quoted identifier.
                    stmt.execute("DROP TABLE \"" + this.tableName.replace("\"", "\"\"") + "\"");
                }
                catch (SQLException e) {
                    log("WARNING: " + this.tableName + " not dropped. [" + e.toString() + "]");
                }
                stmt.execute("CREATE TABLE \"" + this.tableName.replace("\"", "\"\"") + "\" (ARCHIVE_NAME CHAR(50), ARCHIVE BLOB MEMORY THRESHOLD 1000)");
                log("Insert " + path.getName() + " into \"" + this.tableName + "\": starting.");
                // The ARCHIVES row whose ARCHIVE_TABLE equals the table name tracks progress, from
                // UPLOADING to LOADED; single quotes are doubled for the string literal.
                stmt.executeUpdate("UPDATE ARCHIVES SET STATUS = 'UPLOADING' WHERE ARCHIVE_TABLE = '" + this.getTableName().replace("'", "''") + "'");
                try (InputStream inputStream = new FileInputStream(path)) {
                    setStatus(getName(), INSERTING);
                    pstmt = con.prepareStatement("INSERT INTO \"" + this.tableName.replace("\"", "\"\"") + "\" values (?, ?)");
                    pstmt.setString(1, this.fileName);
                    pstmt.setBlob(2, inputStream);
                    pstmt.execute();
                }
                pstmt.close();
                long end = System.nanoTime();
                log("Insert " + path.getName() + " into \"" + this.tableName + "\": successful. (Elapsed time: " + Archive.duration(start, end, true) + " minutes)");

                // this.success records that the insert finished, while the local success, set only
                // after the connection is closed, decides whether the loop ends.
                this.success = true;

                stmt.executeUpdate("UPDATE ARCHIVES SET STATUS = 'LOADED' WHERE ARCHIVE_TABLE = '" + this.getTableName().replace("'", "''") + "'");
                stmt.close();
                setStatus(getName(), FINALIZING);
                con.close();
                // On success the slot is released here; on any later exception the catch below
                // releases it.
                downCounter();
                success = true;
                setStatus(getName(), SUCCESS);
            }
            catch (Exception e) {
                if (counted) {
                    downCounter();
                }
                log("Insert " + path.getName() + " into " + this.tableName + ": failed.");
                e.printStackTrace(out);
                // The last attempt ends in ERROR. Earlier ones are marked RETRY and wait 10
                // seconds, or 70 seconds in total when the exception text mentions
                // GLOBAL_ALLOCATION_LIMIT.
                if (r >= getMaxRetries()) {
                    setStatus(getName(), ERROR);
                }
                else {
                    setStatus(getName(), RETRY);

                    try {
                        Thread.sleep(10000);
                        if (e.toString().indexOf("GLOBAL_ALLOCATION_LIMIT") != -1) {
                            log("Out of Memory error... go to sleep for a minute.");
                            Thread.sleep(60000);
                        }
                    }
                    catch (InterruptedException e1) {
                        e1.printStackTrace();
                        Thread.currentThread().interrupt();
                        setStatus(getName(), ERROR);
                        break;
                    }
                }
            }
            finally {
                // Runs on every path, including after the explicit closes on success.
                IOUtils.closeQuietly(pstmt);
                IOUtils.closeQuietly(con);
                if (success) {
                    // Breaking here also skips r++, so the loop ends on the first successful
                    // attempt.
                    break;
                }
            }
            r++;
        }
        out.println("---------------------------- End logging ----------------------------");
        out.flush();
        out.close();
    }

    /**
     * Calculate the duration between two timestamps in ns and return as a MM:SS String.
     *
     * @param start The starting timestamp in ns.
     * @param end   The ending timestamp in ns.
     * @return a String in format MM:SS
     */
    public static String durationMin(long start, long end) {
        return Archive.duration(start, end, false);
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
        // Worked example: 125004 ms gives 2 minutes, leaving 5004 ms, then 5 seconds, leaving 4
        // ms, which prints as "02:05.004". Minutes are not capped at 59.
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
        msec = duration;

        // Single digits are padded to two, and %03d pads milliseconds to three digits.
        return (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec) + (millis ? String.format(Locale.ENGLISH, ".%03d", msec) : "");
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
        Archive.maxConnections = maxConnections;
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
