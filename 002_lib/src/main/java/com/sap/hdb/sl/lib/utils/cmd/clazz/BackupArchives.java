/*
 * Lists, deletes, extracts or loads database backup archives on a database host, running every
 * file operation remotely through the SAPControl OSExecute call. setArguments must run first: it
 * fills the fields that execute and the worker methods read, such as the users, JDBC driver,
 * archive list, action, optional target directory, parallel job count and path separator. execute
 * chooses one action: listing or deleting with shell commands, extracting with a generated Python
 * script, or loading each archive into a database table with BackupArchive threads and then
 * reading the tables back with another generated script. The methods share mutable state in
 * backupLocation, traceLocation, lastError and insertStatus.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration.ConfigFileName;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SAPControlWsdlUrl;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfString;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.BackupArchive;
import com.sap.hdb.sl.lib.utils.SAPControlHelper;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.ws.Holder;

/**
 * Command class whose public methods each return true or false for one remote step. The detail of
 * the most recent failure is kept in lastError, and the loaded archive states are kept in
 * insertStatus.
 */
public class BackupArchives implements CmdClazz {

	/**
	 * Receives the results appended by execute; setResultFileWriter must have set it before
	 * execute runs.
	 */
	private ResultFileWriter resultWriter;
	/**
	 * Several methods call setSid("SYSTEMDB") on this object when the connection is multi-DB, and
	 * that change stays for every later call on this instance.
	 */
	private Database database;
	private DatabaseSystemUser systemUser;
	/**
	 * Stays null unless the system database password parameter was supplied; the multi-DB branches
	 * switch to this user.
	 */
	private DatabaseSystemUser systemDatabaseSystemUser;
	private OperatingSystemUser osUser;
	private SAPControlWsdlUrl wsdlUrl;
	private JdbcDriver jdbcDriver;
	/**
	 * Directory on the database host that the most recent extract or insert method resolved. The
	 * async method reads it to build its ls commands, and getCachedBackupLocation returns it.
	 */
	private String backupLocation;
	/**
	 * Assigned only by the two insert methods from database.getTraceLocation.
	 * downloadAndUnzipBackupWithPython uses it in its failure message, where it shows as null if
	 * no insert method has run.
	 */
	private String traceLocation;
	private SAPControlHelper helper = new SAPControlHelper();
	/**
	 * One archive path or several joined by PATH_SEPARATOR, e.g. "/b/T1.ZIP:/b/T2.ZIP" on a
	 * non-Windows machine. execute adds a suffix to it for DELETE.
	 */
	private String archive;
	private String action;
	private String target;
	/**
	 * Becomes BackupArchive's maximum connection count. The generated scripts size their process
	 * pool as ceil(max / 2), so the default 10 gives 5 processes and 7 gives 4.
	 */
	private int parallelJobs = 10;
	/**
	 * Each failed remote command overwrites this with each of its output lines in turn, so it ends
	 * up holding the last line.
	 */
	private String lastError = new String ("No errors found.");
	private Sid tenantSid;
	private DatabaseSystemUserPassword systemUserPassword;
	/**
	 * Separator used to split the archive list. It becomes ";" when the local os.name starts with
	 * "win". Both ":" and ";" carry no regex meaning, so split treats them literally.
	 */
	private String PATH_SEPARATOR = new String(":");
// Load status of the archives, appended to the result
	private Properties insertStatus = new Properties();

	/**
	 * Does no work; all state comes from setArguments and setResultFileWriter.
	 */
	protected BackupArchives() {
	}

	/**
	 * Reads the command parameters into fields. The database SID, archive name, action, OS user id
	 * and OS user password are read unconditionally. The system database user, target and parallel
	 * job count are read only when present.
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {

		database = InstanceFactory.getDatabaseInstance(parameters);
		tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
		if (parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD)) {
			systemDatabaseSystemUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		}
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		systemUserPassword = systemUser.getPassword();
		jdbcDriver = new JdbcDriver(parameters);
		archive = parameters.get(CmdClazzParameterName.BACKUP_ARCHIVE_NAME).getValue();
		action = parameters.get(CmdClazzParameterName.BACKUP_ARCHIVE_ACTION).getValue();
		if (parameters.containsKey(CmdClazzParameterName.BACKUP_ARCHIVE_TARGET)) {
			target = parameters.get(CmdClazzParameterName.BACKUP_ARCHIVE_TARGET).getValue();
		}
		if (parameters.containsKey(CmdClazzParameterName.PARALLEL_JOBS)) {
			// new Integer parses decimal text, so "4" gives 4 and non-numeric text throws
			// NumberFormatException out of setArguments.
			parallelJobs = new Integer(parameters.get(CmdClazzParameterName.PARALLEL_JOBS).getValue());
		}

		// The OS user's name and password are used later by every helper.getPort call to
		// authenticate the SAPControl connection.
		osUser = OperatingSystemUserFactory.getUser(
				new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
				PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));

		wsdlUrl = new SAPControlWsdlUrl(parameters);

		// os.name is lower-cased with the English locale so the comparison does not depend on the
		// default locale, e.g. "Windows Server" becomes "windows server" and starts with "win".
		// This checks the machine running this code, not the remote database host.
		if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") == 0) {
			PATH_SEPARATOR = new String(";");
		}
	}


	/**
	 * Extracts the archive with SAPCAR into the target directory or, without a target, into the
	 * configured data backup directory. Returns true only when the remote command exits with 0.
	 */
	public boolean unsarBackup(SAPControlPortType port) {

		// First connects as the system user. For a multi-DB system it switches the user to the
		// system database user and points the shared database object at SYSTEMDB before opening a
		// new connection, so global.ini is read there.
		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		DatabaseSystemUser connectUser = systemUser;
		connection.setConnectUser(connectUser);

		if (connection.isMultiDB()) {
			connectUser = systemDatabaseSystemUser;
			database.setSid(new Sid("SYSTEMDB"));
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}

		String location = target;
		String instanceDir = helper.getInstanceDirectory(port);

		// With no explicit target, the persistence/basepath_databackup value from global.ini is
		// used, and a missing value aborts with HdbException.
		if (location == null) {
			DatabaseConfiguration configuration = new DatabaseConfiguration(connection, connectUser, ConfigFileName.GLOBAL_INI);
			DatabaseConfigurationSection persistenceSection = configuration.getSection("persistence");

			location = persistenceSection.getParameterValue("basepath_databackup");
			if (location == null) {
				throw new HdbException("Parameter '" + ConfigFileName.GLOBAL_INI.toString() + " -> " + "persistence" + " -> " + "basepath_databackup" + "' is not set.");
			}
			LogFactory.writeLogEntry(getClass(), "Default database backup location: " + location);
			if (location.contains("$(DIR_INSTANCE)")) {
				LogFactory.writeLogEntry(getClass(), "Instance directory: " + instanceDir);
				if (instanceDir != null) {
					// The inner replaceAll turns each backslash in instanceDir into two, and the
					// outer replaceAll turns each pair back into one. For example,
					// "$(DIR_INSTANCE)\backup" with instanceDir "C:\inst" becomes
					// "C:\inst\backup", and the next line then converts that to "C:/inst/backup".
					// If instanceDir is null, the placeholder is left in place.
					location = location.replaceAll(Pattern.quote("$(DIR_INSTANCE)"), instanceDir.replaceAll(Pattern.quote("\\"), "\\\\\\\\"));
					LogFactory.writeLogEntry(getClass(), "Processed database backup location: " + location);
				}
			}
			// Replace windows file separator globally
			location = location.replaceAll(Pattern.quote("\\"), "/");
			// A DB_<tenant SID> subdirectory is used only when ls succeeds on it. For example,
			// "/data/backup" becomes "/data/backup/DB_HDB" for tenant HDB. A failed ls also
			// overwrites lastError.
			if (list(port,location + "/DB_" + tenantSid.getValue())) {
				location = location + "/DB_" + tenantSid.getValue();
			}
			LogFactory.writeLogEntry(getClass(), "Calculated database backup to location: " + location);
		}

		backupLocation = location;
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		// SAPCAR is run from the exe folder under the instance directory, and -R names the
		// directory it extracts into.
		String command = instanceDir + "/exe/SAPCAR -xvf " + archive + " -R " + location;
		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		// The second argument is 0 here, so the call waits for the command. The fourth argument
		// names the protocol file, and the holders receive the exit code, process id and output
		// lines.
		port.osExecute(command, 0, 0, "BackupArchives_EXTRACT.trc", exitcode, pid, lines);
		// The null check comes before the comparison so that a missing exit code counts as failure
		// instead of failing while unboxing.
		if (exitcode.value != null && exitcode.value == 0) {
			LogFactory.writeLogEntry(getClass(), "Backup archive extracted.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "Backup extraction failed!");
			// Every output line is logged, and lastError keeps the last one.
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}


	/**
	 * Unzips the archive with the host's unzip tool, overwriting existing files (-o). Unlike the
	 * other extract methods, it ignores target and always derives the directory from
	 * basepath_databackup.
	 */
	public boolean unzipBackup(SAPControlPortType port) {

		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		DatabaseSystemUser connectUser = systemUser;
		connection.setConnectUser(connectUser);

		if (connection.isMultiDB()) {
			connectUser = systemDatabaseSystemUser;
			database.setSid(new Sid("SYSTEMDB"));
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}

		DatabaseConfiguration configuration = new DatabaseConfiguration(connection, connectUser, ConfigFileName.GLOBAL_INI);
		DatabaseConfigurationSection persistenceSection = configuration.getSection("persistence");

		String location = persistenceSection.getParameterValue("basepath_databackup");
		if (location == null) {
			throw new HdbException("Parameter '" + ConfigFileName.GLOBAL_INI.toString() + " -> " + "persistence" + " -> " + "basepath_databackup" + "' is not set.");
		}
		LogFactory.writeLogEntry(getClass(), "Default database backup location: " + location);

		String instanceDir = helper.getInstanceDirectory(port);
		if (location.contains("$(DIR_INSTANCE)")) {
			LogFactory.writeLogEntry(getClass(), "Instance directory: " + instanceDir);
			if (instanceDir != null) {
					location = location.replaceAll(Pattern.quote("$(DIR_INSTANCE)"), instanceDir.replaceAll(Pattern.quote("\\"), "\\\\\\\\"));
					LogFactory.writeLogEntry(getClass(), "Processed database backup location: " + location);
				}
		}
		// Replace windows file separator globally
		location = location.replaceAll(Pattern.quote("\\"), "/");
		// backupLocation is cached before the DB_<SID> subdirectory is appended, so the cached
		// path can be the parent of the directory that is actually unzipped into.
		backupLocation = location;

		if (list(port,location + "/DB_" + tenantSid.getValue())) {
			location = location + "/DB_" + tenantSid.getValue();
		}
		LogFactory.writeLogEntry(getClass(), "Calculated database backup to location: " + location);

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		String command = "/usr/bin/unzip -o " + archive + " -d " + location;
		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "BackupArchives_EXTRACT.trc", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			LogFactory.writeLogEntry(getClass(), "Backup archive extracted.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "Backup extraction failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}



	/**
	 * Extracts the archive in two remote calls. The first writes a small Python unzip script into
	 * the target directory, and the second runs it through HDBSettings.sh with the archive and
	 * directory as arguments.
	 */
	public boolean unzipBackupPython(SAPControlPortType port) {

		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		DatabaseSystemUser connectUser = systemUser;
		connection.setConnectUser(connectUser);

		if (connection.isMultiDB()) {
			connectUser = systemDatabaseSystemUser;
			database.setSid(new Sid("SYSTEMDB"));
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}

		String location = target;
		String instanceDir= helper.getInstanceDirectory(port);

		if (location == null) {
			DatabaseConfiguration configuration = new DatabaseConfiguration(connection, connectUser, ConfigFileName.GLOBAL_INI);
			DatabaseConfigurationSection persistenceSection = configuration.getSection("persistence");

			location = persistenceSection.getParameterValue("basepath_databackup");
			if (location == null) {
				throw new HdbException("Parameter '" + ConfigFileName.GLOBAL_INI.toString() + " -> " + "persistence" + " -> " + "basepath_databackup" + "' is not set.");
			}
			LogFactory.writeLogEntry(getClass(), "Default database backup location: " + location);
			if (location.contains("$(DIR_INSTANCE)")) {
				LogFactory.writeLogEntry(getClass(), "Instance directory: " + instanceDir);
				if (instanceDir != null) {
					location = location.replaceAll(Pattern.quote("$(DIR_INSTANCE)"), instanceDir.replaceAll(Pattern.quote("\\"), "\\\\\\\\"));
					LogFactory.writeLogEntry(getClass(), "Processed database backup location: " + location);
				}
			}
			// Replace windows file separator globally
			location = location.replaceAll(Pattern.quote("\\"), "/");
			if (list(port,location + "/DB_" + tenantSid.getValue())) {
				location = location + "/DB_" + tenantSid.getValue();
			}
			LogFactory.writeLogEntry(getClass(), "Calculated database backup to location: " + location);
		}

		backupLocation = location;
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		// The script text is passed to printf with each space escaped by a backslash. Its output
		// becomes the script file because the script path is given as the protocol file in the
		// next call. The script extracts sys.argv[1] into sys.argv[2].
		String command = "/usr/bin/printf import\\ sys\n" +
						"import\\ zipfile\n" +
						"zip_ref=zipfile.ZipFile(sys.argv[1],'r')\n" +
						"zip_ref.extractall(sys.argv[2])\n" +
						"zip_ref.close()\n";

		 LogFactory.writeLogEntry(getClass(), "Creating unzip scrip: " + location + "/unzip.py");
		port.osExecute(command, 0, 0, location + "/unzip.py", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			 // Execute the python script to unzip the file
			command = instanceDir + "/HDBSettings.sh " + location + "/unzip.py " + archive + " " + location;
			LogFactory.writeLogEntry(getClass(), "Execute: " + command);
			// The same holders are reused, so the exit code tested next belongs to this second
			// command.
			port.osExecute(command, 0, 0, "BackupArchives_EXTRACT.trc", exitcode, pid, lines);
			if (exitcode.value != null && exitcode.value == 0) {
				LogFactory.writeLogEntry(getClass(), "Backup archive extracted.");
				return true;
			} else {
				LogFactory.writeLogEntry(getClass(), "Backup extraction failed!");
				for (String line : lines.value.getItem()) {
					LogFactory.writeLogEntry(getClass(), line);
					lastError = line;
				}
				return false;
			}

		} else {
			LogFactory.writeLogEntry(getClass(), "Create of unzip script failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}

/**
 * Runs an already built command synchronously on the host, with output going to a per-tenant trace
 * file. Returns true only on exit code 0, and the failure message points to the trace directory
 * under traceLocation.
 */
public boolean downloadAndUnzipBackupWithPython (SAPControlPortType port, String command ) {

	Holder<Integer> pid = new Holder<Integer>();
	Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
	Holder<Integer> exitcode = new Holder<Integer>();

	System.out.println ("Export load jobs: Extracting Archives...");

	// For tenant HDB the trace file is "HDB_ARCHIVE_DOWNLOAD_EXTRACT.trc".
	String traceFile = tenantSid.getValue() + "_ARCHIVE_DOWNLOAD_EXTRACT.trc";
	LogFactory.writeLogEntry(getClass(), "Execute: " + command + " remotely. Output written to file " + traceFile
			+ " in the HANA host trace directory.");
	LogFactory.writeLogEntry(getClass(),
			"SAPControl method:  " + helper.getSapcontrolCall() + " -function OSExecute \"" + command + "\" 0 0");
	port.osExecute(command, 0, 0, traceFile, exitcode, pid, lines);
	if (exitcode.value != null && exitcode.value == 0) {
		LogFactory.writeLogEntry(getClass(), "Backup archives downloaded and extracted. (pid="
				+ (pid == null ? "null" : pid.value) + ")");
		return true;
	} else {
		LogFactory.writeLogEntry(getClass(),
				"Archives download/extract failed. (pid="
		+ (pid == null ? "null" : pid.value) + "). " + "For more details, check trace file "
		+ traceLocation + "trace/" + traceFile + ".");
		for (String line : lines.value.getItem()) {
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}


}

	/**
	 * Starts the command with the asynchronous flag 1, so osExecute returns once the process is
	 * started. The method then runs a fixed 200 rounds at 5 s each, about 16.7 minutes. In each
	 * round it signals the process and prints listings of the .zips folder and the *databackup*
	 * files under backupLocation.
	 */
	public boolean downloadAndUnzipBackupWithPythonAsync(SAPControlPortType port, String command ) {

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		System.out.println ("Progress: Extracting Archives...");

		LogFactory.writeLogEntry(getClass(), "Execute: " + command );
		port.osExecute(command, 1, 0, tenantSid.getValue() + "_ARCHIVE_DOWNLOAD_EXTRACT.trc", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			System.out.println("HANA Export Extract Progress: Process " + pid.value + "  started...");
			// The pid is copied here because the ls calls in the loop reuse the same pid holder
			// and overwrite it.
			int extractPID = pid.value;
			int i = 0;
			try {
				for (i = 0; i < 200; i++) {
					Thread.sleep(5000);
					port.sendSignal(extractPID, "0");
					// The escaped space keeps "ls <dir>" as one argument to sh -c, so the shell
					// expands the wildcard in the second listing.
					String ls = "/bin/sh -c ls\\ " + backupLocation + "/.zips";
					System.out.println(ls);
					port.osExecute(ls, 1, 0, tenantSid.getValue() + "_LS_ZIPS.trc", exitcode, pid, lines);
					System.out.println(lines.value.getItem());
					ls = "/bin/sh -c ls\\ " + backupLocation + "/*databackup*";
					System.out.println(ls);
					port.osExecute(ls, 1, 0, tenantSid.getValue() + "_LS_ZIPS.trc", exitcode, pid, lines);
					System.out.println(lines.value.getItem());
				}
			} catch (InterruptedException e) {
				// An interrupted sleep ends the method with false and skips the rest of the
				// polling.
				e.printStackTrace();
				return false;
			}
			LogFactory.writeLogEntry(getClass(), "Backup archives downloaded and extracted.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "Archives download/extract failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;

		}
	}


	/**
	 * Loads each archive into a database table with one BackupArchive thread per archive and waits
	 * for all of them. If every archive reaches SUCCESS, it generates a Python script that reads
	 * the tables back to disk, optionally extracts them, and drops each table. A temporary load
	 * user is created when possible and dropped on every path that gets past setup.
	 */
	public boolean insertAndUnzipBackupWithPython(SAPControlPortType port, boolean unzip) {

		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		DatabaseSystemUser connectUser = systemUser;
		connection.setUserAndConnect (connectUser);
		DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);
		// When the connection knows no system database port, one is derived from the tenant SQL
		// port. For example, tenant port "30041" gives "300" + "13" = "30013". The generated
		// script connects to localhost on this port with the tenant SID as database name.
		String systemdbPort =connection.getSystemdbPort();
		if (systemdbPort == null) {
			systemdbPort =tenant.getSqlPort(connection, systemUser).get().substring(0,3) + "13";
		}

		String location = target;
		String instanceDir= helper.getInstanceDirectory(port);

		if (location == null) {
			location = getDefaultLocation(connection, connectUser, instanceDir, port, "basepath_databackup");
		}

		// checkLocation creates the directory when it is missing and throws HdbException when it
		// cannot, so this method stops before any database work in that case.
		backupLocation = checkLocation(port, location);
		String script_py1 = backupLocation + "/p_download_and_unzip.py";
		traceLocation = database.getTraceLocation(connection, systemUser);

		// Each path becomes one thread and one table, e.g. "/b/T1.ZIP:/b/T2.ZIP" gives two of
		// each.
		String[] listOfFiles = archive.split(PATH_SEPARATOR);
		String[] listOfTables = new String[listOfFiles.length];
		String listOfTablesPython = null;
		Thread[] archives = new Thread[listOfFiles.length];
		DatabaseSqlUser loadUser = null;
		Statement stmt = null;

		try  {
			// A null load user means the connection keeps the system user, and the ARCHIVES table
			// and the threads then run under that user.
			loadUser = createLoadUser(connection);
			if (loadUser != null) {
				connection.setConnectUser(loadUser);
			}
			stmt = connection.createStatement();

			// The only SQL error ignored here is the invalid table name error raised when ARCHIVES
			// does not exist yet. Any other error reaches the outer catch and ends the method.
			try {
				stmt.execute("DROP TABLE \"ARCHIVES\"");
			} catch (SQLException e) {
				if (HdbException.INVALID_TABLE_NAME != e.getErrorCode()) {
					throw e;
				}
			}

			// ARCHIVES gets one row per archive table, starting in status INITIAL.
			stmt.execute("CREATE TABLE \"ARCHIVES\" (ARCHIVE_TABLE CHAR(50), STATUS CHAR(12))");

			for (int i=0; i < listOfFiles.length; i++) {

				// Each thread gets the driver path, URL, user name, password and properties of the
				// current connection user, which is the load user when one was created. The
				// threads are only built here and are not started until setup has succeeded.
				archives[i] = new Thread(
				new BackupArchive(listOfFiles[i], jdbcDriver.get().getAbsolutePath(), connection.getUrl(), connection.getConnectUser().getName().get(),
				connection.getConnectUser().getPassword().get(), connection.getConnectProperties()));

				// The Python list is built alongside the table names. For tables T1 and T2 it
				// becomes 'T1','T2', which is placed in "tables = [...]" in the script.
				listOfTables[i] = BackupArchive.getTableNameFromPath(listOfFiles[i]);

				stmt.execute("INSERT INTO \"ARCHIVES\" VALUES ('" + listOfTables[i] + "' ,'INITIAL')");

				if (i == 0) {
					listOfTablesPython = "'" + listOfTables[i] + "'";
				} else {
					listOfTablesPython = listOfTablesPython + ",'" + listOfTables[i] + "'";
				}
			}
			stmt.close();
		} catch (Exception e) {
			LogFactory.writeLogEntry(getClass(), e.toString());
			IOUtils.closeQuietly(stmt);
			if (loadUser != null) {
				dropLoadUser(connection, loadUser);
			}
			return false;
		}

		// Set before any thread starts because the limit is static and shared by all BackupArchive
		// instances; the script's pool size is also derived from it.
		BackupArchive.setMaxConnections(parallelJobs);

		for (int i = 0; i < archives.length; i++) {
			archives[i].start();
		}

		long start = System.nanoTime();
		System.out.println ("Export load jobs: Begin loading of archives.");

		// The loop polls every 10 s and ends only after a pass finds no live thread, so a final
		// status line is printed after the last thread ends.
		boolean alive = true;
		while (alive) {
			int alived = 0;
			try {
				// An interrupted sleep is only logged, and polling continues.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				LogFactory.writeLogEntry(getClass(), e.toString());
			}
			alive = false;
			for (int i = 0; i < archives.length; i++) {
			if (archives[i].isAlive()) {
					alived++;
					alive = true;
				}
			}
			Set<String> keys = BackupArchive.getStatus().stringPropertyNames();
			int total = 0;
			int success = 0;
			int waiting = 0;
			int running = 0;
			int error = 0;
			int done = 0;

			// SUCCESS and ERROR count as done, INITIAL and RETRY as waiting, and INSERTING as
			// running; any other status is counted only in total.
			for (String key : keys) {
				total ++;
				if ("SUCCESS".equals(BackupArchive.getStatus().getProperty(key))) {
						done++;
						success++;
				} else if ("ERROR".equals(BackupArchive.getStatus().getProperty(key))) {
						error++;
						done++;
				} else if ("INITIAL".equals(BackupArchive.getStatus().getProperty(key)) ||
						   "RETRY".equals(BackupArchive.getStatus().getProperty(key))) {
						waiting++;
				} else if ("INSERTING".equals(BackupArchive.getStatus().getProperty(key))) {
					running++;
				}
			}

			long current = System.nanoTime();
			// The percentage is truncated, so 3 done of 7 gives 42. With an empty status map,
			// 0.0/0 is NaN and the cast yields 0.
			int percent = (int) ((double)done / total * 100);
			LogFactory.writeLogEntry(getClass(), "Number of active threads: " + alived + ", " + "active connections: " + BackupArchive.getCounter());
			LogFactory.writeLogEntry(getClass(), "Archive status(" + percent + "%): " + BackupArchive.getStatus().toString());
			System.out.println ("Export load jobs: running " + running + ", waiting " + waiting + ", completed " + success +
					", failed " + error + ", total " + total + " (" + percent + "%)" + ". Elapsed time: " + BackupArchive.durationMin(start, current) + " minutes...");
		}

		System.out.println ("Export load jobs: All archives successfully loaded." );
		// The shared status map is kept so that execute can append it to the result.
		insertStatus = BackupArchive.getStatus();
		// Any archive not in SUCCESS stops the method before the script is generated, after
		// dropping the load user.
		if (errorsFound(BackupArchive.getStatus())) {
			if (loadUser != null) {
				dropLoadUser(connection, loadUser);
			}
			return false;
		}

		LogFactory.writeLogEntry(getClass(), "All archives successfully loaded. Starting remote download and extraction...");
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String encryptString = "";
		// The encryption options end with a comma because they are placed between the address part
		// and user= in the dbapi.connect call.
		if (database.isEncryptTrue()) {
			encryptString =
			"encrypt='true', " +
			"sslValidateCertificate='false', "+
			"sslKeyStore='sapsrv.pse',";

			LogFactory.writeLogEntry(getClass(), "Database encryption enforced. Creating python script with encryption properties: " + encryptString);
		}

		String connectString =
			"address='localhost', " +
			"port=" + systemdbPort + ", " +
			"databaseName='" + tenantSid.getValue() + "' ";

		// The generated script connects through hdbcli to the tenant once per table. It selects
		// ARCHIVE_NAME, LENGTH and ARCHIVE and writes each blob into rootdir (.zips) when unzip is
		// true, else into targetdir. When unzipping, it extracts with SAPCAR for .SAR files or
		// with zipfile, skipping the manifest and signature entries, then deletes the file.
		// Finally it drops the table. It returns 0 on success, 1 when error 259 reports the table
		// missing, and -1 on error. Other exceptions are retried up to getMaxRetries times.
		String script1 =
		"import sys\n" +
			"import os\n" +
			"import zipfile\n" +
			"import threading\n" +
			"import logging\n" +
			"from hdbcli import dbapi\n" +
			"from multiprocessing import Pool\n" +
			"from datetime import datetime\n" +
			"\n" +
			"def unzipArchive(zfile):\n" +
				"  try:\n" +
					"    if ( zfile.endswith('.SAR')):\n" +
						"      os.system('" + instanceDir + "/exe/SAPCAR -xf ' + zfile + ' -R ' +targetdir)\n" +
					"    else:\n" +
						"      zip_=zipfile.ZipFile(zfile,'r')\n" +
						"      filesInZip = zip_.namelist()\n" +
						"      for fileInZip in filesInZip:\n" +
							"        if fileInZip != 'META-INF/SAPMANIFEST.MF' and fileInZip != 'SIGNATURE.SMF':\n" +
								"          zip_.extract(fileInZip, targetdir)\n" +
								"      zip_.close()\n" +
					"    return 0\n" +
				"  except:\n" +
					"    raise\n" +
			"\n" +
			"def mprint(line):" +
				"\n" +
				"  print(line)\n" +
				"  logging.info(line)\n" +
			"\n" +
			"def tprint(log):" +
				"\n" +
				"  lock = threading.Lock()\n" +
				"  with lock:\n" +
					"    for l in log:\n" +
						"      mprint(l)\n" +
			"\n" +
			"def tline(tmsg):\n" +
				"   return str(datetime.now()) + ' [' + str(os.getpid()) + '] ' + tmsg\n" +
				"\n" +
			"def treturn(alog, table, aret):\n" +
				"   alog.append(tline('------- ' + 'END:   ' + table + ' (pid=' + str(os.getpid()) + ') -------'))\n" +
				"   alog.append(tline(''))\n" +
				"   tprint(alog)\n" +
				"   return aret\n" +
				"\n" +
			"def downloadArchive(tableName):\n" +
				"    tlog = []\n" +
				"    tlog.append(tline(''))\n" +
				"    tlog.append(tline('------- START: ' + tableName + ' (pid=' + str(os.getpid()) + ') -------'))\n" +
				"    unzip = " + (unzip ? "True" : "False") + "\n" +
				"    pw = '" + connection.getConnectUser().getPassword().get() + "'\n" +
				"    conn = dbapi.connect(" + connectString + ", " + encryptString + "user='" + connection.getConnectUser() + "', password=pw, autocommit=True)\n" +
				"    for tries in range(1," + (BackupArchive.getMaxRetries() + 1) + "):\n" +
					"      tlog.append(tline('Downloading table \"' + tableName + '\"... (Try number' + str(tries) + ')'))\n" +
					"      try:\n" +
						"        sql = 'SELECT ARCHIVE_NAME, LENGTH(ARCHIVE), ARCHIVE FROM \"' +tableName + '\"'\n" +
						"        cursor = conn.cursor()\n" +
						"        cursor.execute(sql)\n" +
						"        rows = cursor.fetchall()\n" +
						"        tlog.append(tline('Execute ' + sql))\n" +
						"        if (len(rows) == 0):\n" +
							"            tlog.append(tline('ERROR: Table ' + tableName + ' is unexpectedly empty.'))\n" +
							"            return treturn(tlog, tableName, -1)\n" +
						"        for r in rows:\n" +
							"          a_name = r[0].rstrip()\n" +
							((unzip) ? ("          zfile=open(rootdir + '/' + a_name,'wb')\n")
										: ("          zfile=open(targetdir + '/' + a_name,'wb')\n")) +
							"          tlog.append(tline('Writing ' + a_name + ' size ' + str(r[1]) + ' to  ' + zfile.name + '...'))\n" +
							"          zfile.write(r[2]);\n" +
							"          zfile.close()\n" +
						"        del rows\n" +
						"        if(unzip):\n" +
							"          tlog.append(tline(zfile.name + ' start extraction.'))\n" +
							"          if(unzipArchive(zfile.name)==0):\n" +
								"            os.remove(zfile.name)" +
								"\n" +
								"            tlog.append(tline(zfile.name + ' extraction finished successfully.'))" +
								"\n" +
								"          else:" +
								"\n" +
								"            tlog.append(tline('ERROR: ' + zfile.name + ' extraction failed.'))\n" +
								"            return treturn(tlog, tableName, -1)\n" +
						"        sql = 'DROP TABLE \"' +tableName + '\"'\n" +
						"        cursor.execute(sql)\n" +
						"        return treturn(tlog, tableName, 0)\n" +
						"      except dbapi.ProgrammingError as exc:" +
						"\n" +
							"        if 259 == exc.errorcode:\n" +
								"          tlog.append(tline('WARNING: Table ' + tableName + ' not found. Assuming already was downloaded.'))\n" +
								"          return treturn(tlog, tableName, 1)\n" +
							"        else:\n" +
								"          tlog.append(tline('ERROR: Table ' + tableName + ' download exception [' + str(exc) + ']'))\n" +
					"      except Exception as other:\n" +
							"          tlog.append(tline('ERROR: Table ' + tableName + ' download exception [' + str(other) + ']'))\n" +
					"    return treturn(tlog, tableName, -1)\n" +
			"\n" +
			"rootdir = '" + backupLocation + "/.zips'\n" +
			"targetdir = '" + backupLocation + "'\n" +
			"tracedir = '" + traceLocation + "/trace'\n" +
			"if __name__ == '__main__':\n" +
				"  logging.basicConfig(format='%(message)s', filename= tracedir + '/" + tenantSid.getValue() + "_LOAD_EXTRACT.log', level=logging.DEBUG)\n" +
				"  mprint('')\n" +
				"  if (len(sys.argv) > 1):\n" +
					"    mprint(tline('Ignoring arguments...'))\n" +
				"\n" +
				"  if not os.path.exists(rootdir):\n" +
					"    try:\n" +
						"      os.mkdir(rootdir)\n" +
					"    except:\n" +
						"      mprint(tline('Working directory does not exist and can not be created.'))\n" +
						"      sys.exit(2)\n" +
				"\n" +
				"  mprint(tline('Downloading and extracting of all archives started. (pid=' + str(os.getpid()) + ')'))\n" +
				"  tables = [" + listOfTablesPython + "]\n" +
				"  pool = Pool(" + (int)(Math.ceil(BackupArchive.getMaxConnections() / 2.0)) + ")\n" +
				"  result = pool.map(downloadArchive,tables)\n" +
				"  for r in result:\n" +
					"    if (r<0):\n" +
						"      mprint(tline('Errors exist. Check HdbCmdOut.log for more details.'))\n" +
						"      sys.exit(1)\n" +
			"mprint(tline('All files downloaded to ' + rootdir))\n" +
			"try:\n" +
				"  os.rmdir(rootdir)\n" +
			"except Exception as e:\n" +
				"  mprint(tline('Archive directory ' + rootdir +' not deleted. [' + str(e) + ']'))\n" +
			"mprint(tline('Extracting of all archives finished. Exit(0)'))\n" +
			"sys.exit(0)\n";

		// printf %s writes the escaped script into script_py1, because that path is the protocol
		// file. See escapeChars for how spaces are escaped.
		String command = "/usr/bin/printf %s " + escapeChars(script1);
		LogFactory.writeLogEntry(getClass(), "Creating download script " + script_py1 + " using the connection properties: " + connectString);
		port.osExecute(command, 0, 0, script_py1, exitcode, pid, lines);

		//Script file created with all the connection properties, execute calling HDBSettings.sh
		if (exitcode.value != null && exitcode.value == 0) {
			// Execute the python script to unzip all archives
			String command1 = instanceDir + "/HDBSettings.sh " + script_py1 ;

			// The script runs in the main block: it creates rootdir or exits with 2, and it maps
			// all tables over a pool of ceil(max/2) processes. It exits with 1 when any table
			// returns a negative result. Otherwise it removes rootdir and exits with 0.
			boolean success = downloadAndUnzipBackupWithPython(port, command1);
			if (success) {
				System.out.println ("Export load jobs: Archives extracted successfully.");
			} else {
				System.out.println ("Export load jobs: Archives extraction failed.");
			}

			// The script file is removed when the download succeeded or when no load user was
			// created. In the remaining case, a failed download with a load user, the file stays.
			if (success || loadUser == null) {
				command = "/usr/bin/rm -f " + script_py1;
				LogFactory.writeLogEntry(getClass(), "Execute: " + command);
				port.osExecute(command, 0, 0, tenantSid.getValue() + "_RM_SCRIPT.trc", exitcode, pid, lines);
			}

			if (loadUser != null) {
				dropLoadUser(connection, loadUser);
			}
			return success;
		} else {
			LogFactory.writeLogEntry(getClass(), "Create download and unzip script failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}

	}

	/***
	 * Loads the archives into the database, using a dedicated load user if one can be created;
	 * each archive thread runs the generated download script.
	 ***/
	public boolean insertAndUnzipBackupWithPython_new(SAPControlPortType port, boolean unzip) {

		// Follows the same setup as insertAndUnzipBackupWithPython, but each BackupArchive thread
		// also gets the port and the HDBSettings.sh command. Each thread therefore runs the
		// download script for its own table, and the script must exist before the threads start.
		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		DatabaseSystemUser connectUser = systemUser;
		connection.setUserAndConnect (connectUser);
		DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);
		String systemdbPort =connection.getSystemdbPort();
		if (systemdbPort == null) {
			systemdbPort =tenant.getSqlPort(connection, systemUser).get().substring(0,3) + "13";
		}

		String location = target;
		String instanceDir= helper.getInstanceDirectory(port);

		if (location == null) {
			location = getDefaultLocation(connection, connectUser, instanceDir, port, "basepath_databackup");
		}

		backupLocation = checkLocation(port, location);
		String script_py1 = backupLocation + "/p_download_and_unzip.py";
		traceLocation = database.getTraceLocation(connection, systemUser);

		String[] listOfFiles = archive.split(PATH_SEPARATOR);
		String[] listOfTables = new String[listOfFiles.length];
		String listOfTablesPython = null;
		Thread[] archives = new Thread[listOfFiles.length];

		DatabaseSqlUser loadUser = null;
		Statement stmt = null;
		try {
			// If no load user can be created, continue with the system user
			loadUser = createLoadUser(connection);
			if (loadUser != null) {
				connection.setConnectUser(loadUser);
			}
			stmt = connection.createStatement();
			if (loadUser != null) {
				// Gives the system user all privileges on the load user's schema, where the tables
				// created under the load user live.
				stmt.execute("GRANT ALL PRIVILEGES ON SCHEMA " + loadUser.getName().get() + " TO " + systemUser.getName().get());
			}
			try {
				stmt.execute("DROP TABLE \"ARCHIVES\"");
			} catch (SQLException e) {
				if (HdbException.INVALID_TABLE_NAME != e.getErrorCode()) {
					 throw e;
				 }
			}

			stmt.execute("CREATE TABLE \"ARCHIVES\" (ARCHIVE_TABLE CHAR(50), STATUS CHAR(12))");
			// The threads append their table name to this command; the script reads it as
			// sys.argv[1].
			String command1 = instanceDir + "/HDBSettings.sh " + script_py1;

			for (int i=0; i < listOfFiles.length; i++) {
				archives[i] = new Thread(new BackupArchive(listOfFiles[i], jdbcDriver.get().getAbsolutePath(), connection.getUrl(), connection.getConnectUser().getName().get(),
						connection.getConnectUser().getPassword().get(), connection.getConnectProperties(), port, command1));

				listOfTables[i] = BackupArchive.getTableNameFromPath(listOfFiles[i]);

				stmt.execute("INSERT INTO \"ARCHIVES\" VALUES ('" + listOfTables[i] + "' ,'INITIAL')");

				if (i == 0) {
					listOfTablesPython = "'" + listOfTables[i] + "'";
				} else {
					listOfTablesPython = listOfTablesPython + ",'" + listOfTables[i] + "'";
				}
			}
			stmt.close();
		} catch (Exception e) {
			LogFactory.writeLogEntry(getClass(), e.toString());
			IOUtils.closeQuietly(stmt);
			if (loadUser != null) {
				dropLoadUser(connection, loadUser);
			}
			return false;
		}

		BackupArchive.setMaxConnections(parallelJobs);
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String encryptString = "";

		if (database.isEncryptTrue()) {
			encryptString =
					"encrypt='true', " +
							"sslValidateCertificate='false', "+
							"sslKeyStore='sapsrv.pse',";

			LogFactory.writeLogEntry(getClass(), "Database encryption enforced. Creating python script with encryption properties: " + encryptString);
		}

		String connectString =
				"address='localhost', " +
						"port=" + systemdbPort + ", " +
						"databaseName='" + tenantSid.getValue() + "' ";

		// This script differs from the one in insertAndUnzipBackupWithPython in two ways. It
		// handles only the table named by sys.argv[1], with no process pool. It also issues UNLOAD
		// on the table after writing its files and before extracting them. Return codes are as
		// before, but the main block always exits with 0.
		String script1 =
				"import sys\n" +
						"import os\n" +
						"import zipfile\n" +
						"import threading\n" +
						"import logging\n" +
						"from hdbcli import dbapi\n" +
						"from multiprocessing import Pool\n" +
						"from datetime import datetime\n" +
						"\n" +
						"def unzipArchive(zfile):\n" +
						"  try:\n" +
						"    if ( zfile.endswith('.SAR')):\n" +
						"      os.system('" + instanceDir + "/exe/SAPCAR -xf ' + zfile + ' -R ' +targetdir)\n" +
						"    else:\n" +
						"      zip_=zipfile.ZipFile(zfile,'r')\n" +
						"      filesInZip = zip_.namelist()\n" +
						"      for fileInZip in filesInZip:\n" +
						"        if fileInZip != 'META-INF/SAPMANIFEST.MF' and fileInZip != 'SIGNATURE.SMF':\n" +
						"          zip_.extract(fileInZip, targetdir)\n" +
						"      zip_.close()\n" +
						"    return 0\n" +
						"  except:\n" +
						"    raise\n" +
						"\n" +
						"def mprint(line):" +
						"\n" +
						"  print(line)\n" +
						"  logging.info(line)\n" +
						"\n" +
						"def tprint(log):" +
						"\n" +
						"  lock = threading.Lock()\n" +
						"  with lock:\n" +
						"    for l in log:\n" +
						"      mprint(l)\n" +
						"\n" +
						"def tline(tmsg):\n" +
						"   return str(datetime.now()) + ' [' + str(os.getpid()) + '] ' + tmsg\n" +
						"\n" +
						"def treturn(alog, table, aret):\n" +
						"   alog.append(tline('------- ' + 'END:   ' + table + ' (pid=' + str(os.getpid()) + ') -------'))\n" +
						"   alog.append(tline(''))\n" +
						"   tprint(alog)\n" +
						"   return aret\n" +
						"\n" +
						"def downloadArchive(tableName):\n" +
						"    tlog = []\n" +
						"    tlog.append(tline(''))\n" +
						"    tlog.append(tline('------- START: ' + tableName + ' (pid=' + str(os.getpid()) + ') -------'))\n" +
						"    unzip = " + (unzip ? "True" : "False") + "\n" +
						"    pw = '" + connection.getConnectUser().getPassword().get() + "'\n" +
						"    conn = dbapi.connect(" + connectString + ", " + encryptString + "user='" + connection.getConnectUser() + "', password=pw, autocommit=True)\n" +
						"    for tries in range(1," + (BackupArchive.getMaxRetries() + 1) + "):\n" +
						"      tlog.append(tline('Downloading table \"' + tableName + '\"... (Try number' + str(tries) + ')'))\n" +
						"      try:\n" +
						"        sql = 'SELECT ARCHIVE_NAME, LENGTH(ARCHIVE), ARCHIVE FROM \"' +tableName + '\"'\n" +
						"        cursor = conn.cursor()\n" +
						"        cursor.execute(sql)\n" +
						"        rows = cursor.fetchall()\n" +
						"        tlog.append(tline('Execute ' + sql))\n" +
						"        if (len(rows) == 0):\n" +
						"            tlog.append(tline('ERROR: Table ' + tableName + ' is unexpectedly empty.'))\n" +
						"            return treturn(tlog, tableName, -1)\n" +
						"        for r in rows:\n" +
						"          a_name = r[0].rstrip()\n" +
						((unzip) ? ("          zfile=open(rootdir + '/' + a_name,'wb')\n")
								: ("          zfile=open(targetdir + '/' + a_name,'wb')\n")) +
						"          tlog.append(tline('Writing ' + a_name + ' size ' + str(r[1]) + ' to  ' + zfile.name + '...'))\n" +
						"          zfile.write(r[2]);\n" +
						"          zfile.close()\n" +
						"        del rows\n" +
						"        sql = 'UNLOAD \"' +tableName + '\"'\n" +
						"        cursor.execute(sql)\n" +
						"        if(unzip):\n" +
						"          tlog.append(tline(zfile.name + ' start extraction.'))\n" +
						"          if(unzipArchive(zfile.name)==0):\n" +
						"            os.remove(zfile.name)" +
						"\n" +
						"            tlog.append(tline(zfile.name + ' extraction finished successfully.'))" +
						"\n" +
						"          else:" +
						"\n" +
						"            tlog.append(tline('ERROR: ' + zfile.name + ' extraction failed.'))\n" +
						"            return treturn(tlog, tableName, -1)\n" +
						"        sql = 'DROP TABLE \"' +tableName + '\"'\n" +
						"        cursor.execute(sql)\n" +
						"        return treturn(tlog, tableName, 0)\n" +
						"      except dbapi.ProgrammingError as exc:" +
						"\n" +
						"        if 259 == exc.errorcode:\n" +
						"          tlog.append(tline('WARNING: Table ' + tableName + ' not found. Assuming already was downloaded.'))\n" +
						"          return treturn(tlog, tableName, 1)\n" +
						"        else:\n" +
						"          tlog.append(tline('ERROR: Table ' + tableName + ' download exception [' + str(exc) + ']'))\n" +
						"      except Exception as other:\n" +
						"          tlog.append(tline('ERROR: Table ' + tableName + ' download exception [' + str(other) + ']'))\n" +
						"    return treturn(tlog, tableName, -1)\n" +
						"\n" +
						"rootdir = '" + backupLocation + "/.zips'\n" +
						"targetdir = '" + backupLocation + "'\n" +
						"tracedir = '" + traceLocation + "/trace'\n" +
						"if __name__ == '__main__':\n" +
						"  logging.basicConfig(format='%(message)s', filename= tracedir + '/" + tenantSid.getValue() + "_LOAD_EXTRACT.log', level=logging.DEBUG)\n" +
						"  mprint('')\n" +
						"  if (len(sys.argv) > 1):\n" +
						"    mprint(tline('Ignoring arguments...'))\n" +
						"\n" +
						"  if not os.path.exists(rootdir):\n" +
						"    try:\n" +
						"      os.mkdir(rootdir)\n" +
						"    except:\n" +
						"      mprint(tline('Working directory does not exist and can not be created.'))\n" +
						"      sys.exit(2)\n" +
						"\n" +
						"  mprint(tline('Downloading and extracting of all archives started. (pid=' + str(os.getpid()) + ')'))\n" +
						"  downloadArchive(sys.argv[1])\n" +
						"sys.exit(0)\n";

		String command = "/usr/bin/printf %s " + escapeChars(script1);
		LogFactory.writeLogEntry(getClass(), "Creating download script " + script_py1 + " using the connection properties: " + connectString);
		port.osExecute(command, 0, 0, script_py1, exitcode, pid, lines);

		// The threads are started only when the script was written, so a failed write leaves every
		// archive unloaded.
		if (exitcode.value != null && exitcode.value == 0) {
			for (int i = 0; i < archives.length; i++) {
				archives[i].start();
			}

			long start = System.nanoTime();
			System.out.println("Export load jobs: Begin loading of archives.");

			boolean alive = true;
			while (alive) {
				int alived = 0;
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					LogFactory.writeLogEntry(getClass(), e.toString());
				}
				alive = false;
				for (int i = 0; i < archives.length; i++) {
					if (archives[i].isAlive()) {
						alived++;
						alive = true;
					}
				}
				Set<String> keys = BackupArchive.getStatus().stringPropertyNames();
				int total = 0;
				int success = 0;
				int waiting = 0;
				int running = 0;
				int error = 0;
				int done = 0;

				for (String key : keys) {
					total++;
					if ("SUCCESS".equals(BackupArchive.getStatus().getProperty(key))) {
						done++;
						success++;
					} else if ("ERROR".equals(BackupArchive.getStatus().getProperty(key))) {
						error++;
						done++;
					} else if ("INITIAL".equals(BackupArchive.getStatus().getProperty(key)) ||
							"RETRY".equals(BackupArchive.getStatus().getProperty(key))) {
						// DOWNLOADING counts as running here as well as INSERTING, because the
						// threads also run the download step.
						waiting++;
					} else if ("INSERTING".equals(BackupArchive.getStatus().getProperty(key)) ||
							"DOWNLOADING".equals(BackupArchive.getStatus().getProperty(key))) {
						running++;
					}
				}

				long current = System.nanoTime();
				int percent = (int) ((double) done / total * 100);
				LogFactory.writeLogEntry(getClass(), "Number of active threads: " + alived + ", " + "active connections: " + BackupArchive.getCounter());
				LogFactory.writeLogEntry(getClass(), "Archive status(" + percent + "%): " + BackupArchive.getStatus().toString());
				System.out.println("Export load jobs: running " + running + ", waiting " + waiting + ", completed " + success +
						", failed " + error + ", total " + total + " (" + percent + "%)" + ". Elapsed time: " + BackupArchive.durationMin(start, current) + " minutes...");
			}

			// The script is removed and the load user dropped once every thread has ended, before
			// the status check decides the result.
			command = "/usr/bin/rm -f " + script_py1;
			LogFactory.writeLogEntry(getClass(), "Execute: " + command);
			port.osExecute(command, 0, 0, tenantSid.getValue() + "_RM_SCRIPT.trc", exitcode, pid, lines);
			if (loadUser != null) {
				dropLoadUser(connection, loadUser);
			}

			System.out.println("Export load jobs: All archives successfully loaded.");
			insertStatus = BackupArchive.getStatus();
			if (errorsFound(BackupArchive.getStatus())) {
				return false;
			}

			LogFactory.writeLogEntry(getClass(), "All archives successfully loaded. Starting remote download and extraction...");
			return true;

		} else {
			LogFactory.writeLogEntry(getClass(), "Create download and unzip script failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}



	/**
	 * Tries the fixed base name, then that name followed by 1 to 9: ten names in all. It creates
	 * the first name that does not exist yet, with a generated password, and returns that user. If
	 * all ten exist, it returns null. Any exception is logged and also gives null, and callers
	 * then keep the system user.
	 */
	private DatabaseSqlUser createLoadUser(JdbcConnection connection) {
		String username = new String("SWPM20LOADER");
		DatabaseSqlUser tmpSqlUser = null;

		try {
			int i = 0;
			do {
				DatabaseSqlUserName userName = new DatabaseSqlUserName(username);
				tmpSqlUser = DatabaseSqlUserFactory.getUser(userName);
				if (!tmpSqlUser.exists(connection, systemUser)) {
					// The password is generated with the connection's current user cast to
					// DatabaseSystemUser; at this point that is the system user set by
					// setUserAndConnect.
					DatabaseSqlUserPassword pw = PasswordFactory.generatePassword(connection, ((DatabaseSystemUser) connection.getConnectUser()));
					tmpSqlUser.createNewUserAlterPassword(connection, systemUser, pw);
					return tmpSqlUser;
				} else {
					tmpSqlUser = null;
					i++;
				}
				username = "SWPM20LOADER" + i;
			} while (i < 10);
		} catch (Exception e) {
			LogFactory.writeLogEntry(getClass(), "Can't create load user. Load to continue with SYSTEM user.");
			tmpSqlUser = null;
		}
		return (tmpSqlUser);
	}



	/**
	 * The user is dropped with the system user's authority, not with the connection's current
	 * user.
	 */
	private void dropLoadUser(JdbcConnection connection, DatabaseSqlUser tmpUser) {
		tmpUser.dropUser(connection, systemUser);
	}



	/**
	 * Returns true when any archive has a status other than SUCCESS, logging each such archive.
	 * For example, {T1=SUCCESS, T2=ERROR} gives true and logs T2. An empty map gives false.
	 */
	private boolean errorsFound(Properties status) {
		String success = new String("SUCCESS");
		String value;
		boolean result = false;
		for (String key : status.stringPropertyNames()) {
			if (!((value = status.getProperty(key)).equals(success))){
				result = true;
				LogFactory.writeLogEntry(getClass(), "Archive "+ key + " not loaded. Current status: " + value +
						". Check file " + key + ".log for more details.");
			}
		}
		return result;
	}


	/**
	 * Resolves and creates the target directory, writes p_unzip.py there and runs it through
	 * HDBSettings.sh. The script splits the archive list on ":" and unzips each file into the
	 * target directory with a pool of ceil(max/2) processes, trying each file up to getMaxRetries
	 * times. It exits with 2 when the directory is missing and with 1 after any failure.
	 */
	public boolean p_unzipBackupPython(SAPControlPortType port) {

		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		DatabaseSystemUser connectUser = systemUser;
		connection.setConnectUser(connectUser);

		// If using MDC, change authentication and get a new connection to the SYSTEMDB
		if (connection.isMultiDB()) {
			connectUser = systemDatabaseSystemUser;
			database.setSid(new Sid("SYSTEMDB"));
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}

		String location = target;
		String instanceDir = helper.getInstanceDirectory(port);

		if (location == null) {
			location = getDefaultLocation(connection, connectUser, instanceDir, port, "basepath_databackup");
		}

		// checkLocation returns its argument unchanged, so location and backupLocation name the
		// same directory for the script path below.
		backupLocation = checkLocation(port, location);
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		String script =
			"import sys\n" +
				"import os\n" +
				"import zipfile\n" +
				"from multiprocessing import Pool\n" +
			"def unzipArchive(zfile):\n" +
				"  for tries in range(1," + (BackupArchive.getMaxRetries() + 1) + "):\n" +
					"    print (zfile + ': starting unzip... (Try number ' + str(tries) + ')')\n" +
					"    try:\n" +
						"      zip_=zipfile.ZipFile(zfile,'r')\n" +
						"      filesInZip = zip_.namelist()\n" +
						"      for fileInZip in filesInZip:\n" +
							"        if fileInZip != 'META-INF/SAPMANIFEST.MF' and fileInZip != 'SIGNATURE.SMF':\n" +
								"          zip_.extract(fileInZip, targetdir)\n" +
							"      zip_.close()\n" +
						"      print (zfile + ': unzip successful.')\n" +
						"      return 0\n" +
					"    except Exception as e:\n" +
						"      print (zfile + ': Unexpected error [' + str(e) + ']')\n" +
				"  return -1\n" +
			"\n" +
			"archives = \"" + archive + "\"\n" +
			"targetdir = \"" + backupLocation + "\"\n" +
			"if __name__ == '__main__':\n" +
				"  if not os.path.exists(targetdir):\n" +
					"    sys.exit(2)\n" +
			"\n" +
			"zips = archives.split(\":\")\n" +
			"pool = Pool(" + (int)(Math.ceil(BackupArchive.getMaxConnections() / 2.0)) + ")\n" +
			"result = pool.map(unzipArchive,zips)\n" +
			"for r in result:\n" +
				"  if (r<0):\n" +
					"    print ('Errors exist. Check HdbCmdOut.log for more details.')\n" +
				"    sys.exit(1)\n" +
			"print ('All files extracted to ' + targetdir)\n" +
			"sys.exit(0)\n";

		String command = "/usr/bin/printf %s " + escapeChars(script);
		LogFactory.writeLogEntry(getClass(), "Creating unzip scrip: " + location + "/p_unzip.py");
		port.osExecute(command, 0, 0, location + "/p_unzip.py", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			command = instanceDir + "/HDBSettings.sh " + location + "/p_unzip.py";
			LogFactory.writeLogEntry(getClass(), "Execute: " + command);
			port.osExecute(command, 0, 0, "BackupArchives_EXTRACT.trc", exitcode, pid, lines);
			if (exitcode.value != null && exitcode.value == 0) {
				// The script is removed only after a successful run, and the exit code of the rm
				// is not checked before returning true.
				command = "/usr/bin/rm -f " + location + "/p_unzip.py";
				LogFactory.writeLogEntry(getClass(), "Execute: " + command);
				port.osExecute(command, 0, 0, "RM_SCRIPT.trc", exitcode, pid, lines);
				LogFactory.writeLogEntry(getClass(), "Backup archive extracted.");
				return true;
			} else {
				LogFactory.writeLogEntry(getClass(), "Backup extraction failed!");
				for (String line : lines.value.getItem()) {
					LogFactory.writeLogEntry(getClass(), line);
					lastError = line;
				}
				return false;
			}

		} else {
			LogFactory.writeLogEntry(getClass(), "Create unzip script failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}



	/**
	 * Reads the given persistence parameter from global.ini and throws HdbException when it is
	 * unset. It resolves the instance directory placeholder and converts backslashes to "/". For
	 * example, "$(DIR_INSTANCE)/backup/data" with instanceDir "/inst" becomes "/inst/backup/data",
	 * and then "/inst/backup/data/DB_HDB" when that subdirectory exists for tenant HDB.
	 */
	private String getDefaultLocation(JdbcConnection connection, DatabaseSystemUser connectUser, String instanceDir, SAPControlPortType port, String param) {
		DatabaseConfiguration configuration = new DatabaseConfiguration(connection, connectUser, ConfigFileName.GLOBAL_INI);
		DatabaseConfigurationSection persistenceSection = configuration.getSection("persistence");

		String location = persistenceSection.getParameterValue(param);
		if (location == null) {
			throw new HdbException("Parameter '" + ConfigFileName.GLOBAL_INI.toString() + " -> " + "persistence" + " -> " + param + "' is not set.");
		}
		LogFactory.writeLogEntry(getClass(), "Default " + param + " location: " + location);

		if (location.contains("$(DIR_INSTANCE)")) {
			LogFactory.writeLogEntry(getClass(), "Instance directory: " + instanceDir);
			if (instanceDir != null) {
					location = location.replaceAll(Pattern.quote("$(DIR_INSTANCE)"), instanceDir.replaceAll(Pattern.quote("\\"), "\\\\\\\\"));
					LogFactory.writeLogEntry(getClass(), "Processed " + param + " location: " + location);
				}
		}
		// Replace windows file separator globally
		location = location.replaceAll(Pattern.quote("\\"), "/");
		if (list(port,location + "/DB_" + tenantSid.getValue())) {
			location = location + "/DB_" + tenantSid.getValue();
		}
		LogFactory.writeLogEntry(getClass(), "Calculated " + param + " to location: " + location);
		return location;
	}


	/**
	 * Uses ls to test whether the directory exists and runs mkdir -p when it does not. Because
	 * mkdir throws on failure, a returned path exists or was just created. A failed ls still
	 * overwrites lastError.
	 */
	private String checkLocation(SAPControlPortType port, String location) {
		if (!list(port,location)) {
			mkdir(port, location);
		}
		LogFactory.writeLogEntry(getClass(), "Location for backup confirmed:  " + location);
		return location;
	}

	// Escapes spaces so the script survives being passed as parameters to the SAP Control call.
	private String escapeChars ( String script) {
		// String.replace is literal, so each space becomes two backslashes and a space. For
		// example, "import sys" becomes import\\ sys.
		return script.replace(" ", "\\\\ ");
	}

	/**
	 * Opens a SAPControl port with the OS user's credentials and extracts through the Python pool
	 * script.
	 */
	public boolean extractBackup() {
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		return p_unzipBackupPython(port);
	}

	/**
	 * Opens a SAPControl port and runs the load followed by the download; unzip chooses whether
	 * the script also extracts the files.
	 */
	public boolean insertAndExtractBackup(boolean unzip) {
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		return insertAndUnzipBackupWithPython(port, unzip);
	}


	/**
	 * The escaped space makes "ls <archive>" a single sh -c argument, so wildcards in archive are
	 * expanded by the shell. The exit code tells whether anything matched.
	 */
	public boolean listBackup(SAPControlPortType port) {
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		String command = "/bin/sh -c ls\\ " + archive + "";
		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "BackupArchives_LIST.trc", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			LogFactory.writeLogEntry(getClass(), "Backup archive checked.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "Backup list failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}

	public boolean listBackup() {
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		return listBackup(port);
	}


	/**
	 * Removes whatever the shell expands archive to. Success depends only on rm's exit code.
	 */
	public boolean deleteBackup(SAPControlPortType port) {
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String command = "/bin/sh -c rm\\ " + archive + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "BackupArchives_DELETE.trc", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			LogFactory.writeLogEntry(getClass(), "Backup archive deleted.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "Backup delete failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}

	/**
	 * rm runs only when ls found a match, so a pattern that matches nothing returns false without
	 * deleting.
	 */
	public boolean deleteBackup() {
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		boolean result = false;

		if (listBackup(port)) {
			result = deleteBackup(port);
		}
		return result;
	}


	/**
	 * Serves as an existence test: true when ls exits with 0 on the path. On failure, lastError
	 * holds the last output line.
	 */
	public boolean list(SAPControlPortType port, String fileOrDir) {
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String command = "/bin/sh -c ls\\ " + fileOrDir + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "FileOrDir_LIST.trc", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			LogFactory.writeLogEntry(getClass(), "File or Dir checked.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "File or Dir list failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			return false;
		}
	}



	/**
	 * mkdir -p also creates missing parents and succeeds when the directory already exists. Any
	 * failure throws HdbException, so the method only ever returns true.
	 */
	public boolean mkdir(SAPControlPortType port, String dir) {
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String command = "/bin/sh -c mkdir\\ -p\\ " + dir + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "mkdir.trc", exitcode, pid, lines);
		if (exitcode.value != null && exitcode.value == 0) {
			LogFactory.writeLogEntry(getClass(), "mkdir successfully executed.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "mkdir failed!");
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(getClass(), line);
				lastError = line;
			}
			throw new HdbException("Directory " + dir +
					" is not available for recovery action. " +
					"Please solve any existing issue and retry.");
		}
	}

	/**
	 * The action is matched without regard to case, and each branch appends the boolean result.
	 * EXTRACT and the INSERT actions also append target, which may be null. The INSERT actions
	 * then append insertStatus, which stays empty when loading stops before the polling ends. An
	 * unknown action only logs and appends nothing.
	 */
	@Override
	public void execute() {
		LogFactory.writeLogEntry(getClass(), "BackupArchive action:  " + action );

		if (action.equalsIgnoreCase("LIST")) {
			LogFactory.writeLogEntry(getClass(), "Listing " + archive);
			resultWriter.append(String.valueOf(listBackup()));
		} else
		if (action.equalsIgnoreCase("DELETE")) {
			// For DELETE, archive is a prefix: "/b/COMPLETE" becomes "/b/COMPLETE_databackup*",
			// which the shell expands to the matching files.
			archive = archive + "_databackup*";
			LogFactory.writeLogEntry(getClass(), "Deleting " + archive);
			resultWriter.append(String.valueOf(deleteBackup()));
		} else
		if (action.equalsIgnoreCase("EXTRACT")) {
			LogFactory.writeLogEntry(getClass(), "Extracting  " + archive);
			resultWriter.append(String.valueOf(extractBackup()));
			resultWriter.append(target);
		} else
		if (action.equalsIgnoreCase("INSERT_EXTRACT")) {
			LogFactory.writeLogEntry(getClass(), "Loading   " + archive);
			resultWriter.append(String.valueOf(insertAndExtractBackup(true)));
			resultWriter.append(target);
			resultWriter.append(insertStatus.toString());
		} else
		if (action.equalsIgnoreCase("INSERT_DOWNLOAD")) {
			LogFactory.writeLogEntry(getClass(), "Loading   " + archive);
			resultWriter.append(String.valueOf(insertAndExtractBackup(false)));
			resultWriter.append(target);
			resultWriter.append(insertStatus.toString());
		} else	{
		    LogFactory.writeLogEntry(getClass(), "No action perform on Archive " + archive + ".");
		}

	}

	/**
	 * Must be called before execute, which appends every result to this writer.
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;

	}

	/**
	 * Returns null until one of the extract or insert methods has resolved a location.
	 */
	public String getCachedBackupLocation() {
		return backupLocation;
	}
}
