/*
 * Loads packaged archives into a database tenant and installs them there, or installs components
 * and delivery units from files already on the host. For the remote actions, execute calls
 * insertAndExtractArchive, which loads each archive into its own table with one thread per
 * archive. It then writes a Python script on the host through OSExecute calls on a control-service
 * port. That script reads the tables back to disk, unpacks them and runs hdblcm or regi. The local
 * actions pass the parameters to HdbLcm or HdbUpdReg instead. Calls must run as setArguments,
 * setResultFileWriter, execute, because each step sets fields that later steps read, such as
 * deploymentType, archiveLocation, lastError and insertStatus.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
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
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.Archive;
import com.sap.hdb.sl.lib.utils.HdbLcm;
import com.sap.hdb.sl.lib.utils.HdbLcmFactory;
import com.sap.hdb.sl.lib.utils.HdbUpdReg;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.SAPControlHelper;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.ws.Holder;

public class InstallHanaComponent implements CmdClazz
{
	/**
	 * Kept so that the local install paths can hand the full parameter map to HdbLcm and
	 * HdbUpdReg.
	 */
	private CmdClazzParameterMap		parameters					= null;
	private ResultFileWriter			resultWriter;
	private Database					database;
	private DatabaseSystemUser			systemUser;
	/**
	 * Set only when the system-database password parameter is supplied; the COMPONENT path reads
	 * its password into the secret XML, so that path needs the parameter.
	 */
	private DatabaseSystemUser			systemDatabaseSystemUser;
	private OperatingSystemUser			osUser;
	private SAPControlWsdlUrl			wsdlUrl;
	private JdbcDriver					jdbcDriver;
	/**
	 * Host directory where archives are written and unpacked; set by
	 * insertAndUnzipArchiveWithPython, then read by the async poller and getCachedArchiveLocation.
	 */
	private String						archiveLocation;
	private SAPControlHelper			helper						= new SAPControlHelper();
	/**
	 * Archive paths joined by PATH_SEPARATOR, for example "a.zip:b.zip" on a non-Windows host;
	 * read only for the non-local actions.
	 */
	private String						archives;
	private String						action;
	/**
	 * Optional base directory for unpacking; when null, the backup base path from global.ini is
	 * used instead.
	 */
	private String						target;

	/**
	 * Passed to Archive.setMaxConnections before the loader threads start, so it caps their
	 * concurrent database connections rather than the thread count.
	 */
	private int							parallelJobs				= 10;

	/**
	 * Holds the last output line of the most recent failed host command; each failure overwrites
	 * it.
	 */
	private String						lastError					= new String("No errors found.");
	private Sid							tenantSid;

	private DatabaseSystemUserPassword	systemUserPassword;
	/**
	 * Separator used to split archives; setArguments switches it to ";" when the OS name starts
	 * with "win".
	 */
	private String						PATH_SEPARATOR				= new String(":");
	/**
	 * Per-table load status, copied from Archive.getStatus() after the load loop ends; execute
	 * appends it to the result.
	 */
	private Properties					insertStatus				= new Properties();
	private String						installationComponents;
	private String						hdblcmExe;
	/**
	 * Either "COMPONENT" or "DU", set by execute before any work runs; it decides whether the
	 * secret table is created and dropped, and which wording is logged.
	 */
	private String						deploymentType;

	protected InstallHanaComponent()
	{

	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters)
	{
		// Required parameters such as ARCHIVE_ACTION and HDBLCMEXE are read with
		// get(...).getValue() without a containsKey check, while optional ones are guarded.
		this.parameters = parameters;
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		if (parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD))
		{
			this.systemDatabaseSystemUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		}
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.systemUserPassword = this.systemUser.getPassword();
		this.jdbcDriver = new JdbcDriver(parameters);
		this.action = parameters.get(CmdClazzParameterName.ARCHIVE_ACTION).getValue();

		if (parameters.containsKey(CmdClazzParameterName.ARCHIVE_TARGET))
		{
			this.target = parameters.get(CmdClazzParameterName.ARCHIVE_TARGET).getValue();
		}

		if (parameters.containsKey(CmdClazzParameterName.PARALLEL_JOBS))
		{
			// A non-numeric value makes the Integer constructor throw NumberFormatException, so
			// setArguments fails before execute runs.
			this.parallelJobs = new Integer(parameters.get(CmdClazzParameterName.PARALLEL_JOBS).getValue()).intValue();
		}

		hdblcmExe = parameters.get(CmdClazzParameterName.HDBLCMEXE).getValue();

		// The action is compared case-sensitively here but case-insensitively in execute, so only
		// the exact upper-case spelling loads the components list.
		if (action.equals("INSTALL_LOCAL") || action.equals("INSERT_EXTRACT"))
		{
			this.installationComponents = parameters.get(CmdClazzParameterName.INSTALLATION_COMPONENTS).getValue();
		}

		// Both remote actions need the tenant SID, the OS user and the control-service URL; the
		// two local actions skip them, so those fields stay null.
		if (!action.equals("INSTALL_LOCAL") && !action.equals("INSTALL_LOCAL_DU"))
		{
			this.archives = parameters.get(CmdClazzParameterName.ARCHIVES).getValue();
			this.tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
			this.osUser = OperatingSystemUserFactory.getUser(new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
					PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
			this.wsdlUrl = new SAPControlWsdlUrl(parameters);
		}
		// For example, "Windows Server" lowercases to "windows server", where "win" is found at
		// index 0, so the separator becomes ";".
		if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") == 0)
		{
			PATH_SEPARATOR = ";";
		}
	}

	/**
	 * Runs the generated script synchronously through the port and reports whether it exited with
	 * code 0. On failure it logs every output line and keeps the last one in lastError.
	 * deploymentType must already be set, because the success message reads it.
	 */
	public boolean downloadAndExtractArchiveWithPython(SAPControlPortType port, String command)
	{
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		System.out.println ("Export load jobs: Extracting Archives...");
		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		LogFactory.writeLogEntry(getClass(), "SAPControl method:  " + helper.getSapcontrolCall() + " -function OSExecute \"" + command + "\" 0 0");
		port.osExecute(command, 0, 0, tenantSid.getValue() + "_ARCHIVE_DOWNLOAD_EXTRACT_COMPONENT.trc", exitcode, pid, lines);

		// A null exit code counts as failure, the same as any non-zero code.
		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			LogFactory.writeLogEntry(getClass(), "Archives downloaded and extracted.");
			LogFactory.writeLogEntry(getClass(),
					"Deployment of HANA " + (deploymentType.equals("COMPONENT") ? "components" : "delivery units") + " successfully finished.");
			return true;
		}
		LogFactory.writeLogEntry(getClass(), "Archives download/extract failed. For more details, check trace file " + tenantSid.getValue()
				+ "_ARCHIVE_DOWNLOAD_EXTRACT_COMPONENT.trc.");

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}

	/**
	 * Starts the command and then polls. Every 5 seconds for 200 rounds, about 1000 seconds in
	 * total, it sends signal "0" to the started process and prints listings of the .zips folder
	 * and the databackup files. It returns true once all rounds finish, and archiveLocation must
	 * be set beforehand.
	 */
	public boolean downloadAndUnzipArchiveWithPythonAsync(SAPControlPortType port, String command)
	{
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		System.out.println ("Progress: Extracting Archives...");
		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 1, 0, tenantSid.getValue() + "_ARCHIVE_DOWNLOAD_EXTRACT.trc", exitcode, pid, lines);

		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			System.out.println("HANA Export Extract Progress: Process " + pid.value + "  started...");
			// The same pid holder is reused by the listing calls below, so the process id is
			// copied out here first.
			int extractPID = pid.value.intValue();
			try
			{
				for (int i = 0; i < 200; i++)
				{
					Thread.sleep(5000);

					port.sendSignal(extractPID, "0");
					String ls = "/bin/sh -c ls\\ " + archiveLocation + "/.zips";
					System.out.println (ls);
					port.osExecute(ls, 1, 0, tenantSid.getValue() + "_LS_ZIPS.trc", exitcode, pid, lines);
					System.out.println (lines.value.getItem());
					ls = "/bin/sh -c ls\\ " + archiveLocation + "/*databackup*";
					System.out.println (ls);
					port.osExecute(ls, 1, 0, tenantSid.getValue() + "_LS_ZIPS.trc", exitcode, pid, lines);
					System.out.println (lines.value.getItem());
				}
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
			LogFactory.writeLogEntry(getClass(), "Archives downloaded and extracted.");
			return true;
		}
		LogFactory.writeLogEntry(getClass(), "Archives download/extract failed!");

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}

	/**
	 * Loads every archive through a temporary load user and then generates and runs a Python
	 * script that downloads, unpacks and installs the archives. Any failure before the script runs
	 * returns false and drops the load user. The unzip flag decides whether archives land in .zips
	 * and are unpacked, or are written straight to the target directory.
	 */
	public boolean insertAndUnzipArchiveWithPython(SAPControlPortType port, boolean unzip)
	{
		JdbcConnection connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, database);
		DatabaseSystemUser connectUser = this.systemUser;

		connection.setUserAndConnect(connectUser);
		DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);
		// The tenant SQL port is read while still connected as the system user; later, regi is
		// pointed at it.
		String tenantPort = tenant.getSqlPort(connection, connectUser).get();

		String systemdbPort = connection.getSystemdbPort();
		if (systemdbPort == null)
		{
			// Fallback derivation: a tenant port "30015" keeps its first three digits "300" and
			// becomes "30013".
			systemdbPort = tenantPort.substring(0, 3) + "13";
		}

		String location = target;
		String instanceDir = helper.getInstanceDirectory(port);
		if (location == null)
			location = this.getDefaultLocation(connection, connectUser, instanceDir, port, "basepath_databackup");

		// The subfolder follows the action: "components" for INSERT_EXTRACT and "deliveryUnits"
		// otherwise, for example "/backup/data/DB_ABC/components".
		if (action.equals("INSERT_EXTRACT"))
		{
			location = location + "/components";
		}
		else
		{
			location = location + "/deliveryUnits";
		}

		// checkLocation creates the directory when it is missing, and throws through mkdir if it
		// cannot.
		archiveLocation = this.checkLocation(port, location);
		String script_py1 = archiveLocation + "/p_download_and_unzip.py";
		String[] listOfFiles = this.archives.split(PATH_SEPARATOR);
		String[] listOfTables = new String[listOfFiles.length];
		String listOfTablesPython = null;
		Thread[] archives = new Thread[listOfFiles.length];

		DatabaseSqlUser loadUser = null;
		java.sql.Statement stmt = null;
		try
		{

			loadUser = createLoadUser(connection);

			// When no load user could be created, loading continues as the system user.
			if (loadUser != null)
			{
				connection.setConnectUser(loadUser);
			}

			stmt = connection.createStatement();
			try
			{
				// The table is dropped first so that each run starts with a fresh status table.
				// Only the invalid-table-name error is ignored, which covers a first run where the
				// table does not exist yet.
				stmt.execute("DROP TABLE \"ARCHIVES\"");
			}
			catch (SQLException e)
			{
				if (HdbException.INVALID_TABLE_NAME != e.getErrorCode())
				{
					throw e;
				}
			}

			stmt.execute("CREATE TABLE \"ARCHIVES\" (ARCHIVE_TABLE CHAR(50), STATUS CHAR(12))");

			for (int i = 0; i < listOfFiles.length; i++)
			{
				// Each Archive thread gets its own copy of the driver path, URL and current
				// connect user's credentials, so the threads load with the load user when one
				// exists.
				archives[i] = new Thread(new Archive(listOfFiles[i], this.jdbcDriver.get().getAbsolutePath(), connection.getUrl(),
						connection.getConnectUser().getName().get(), connection.getConnectUser().getPassword().get(), connection.getConnectProperties()));
				listOfTables[i] = Archive.getTableNameFromPath(listOfFiles[i]);
				stmt.execute("INSERT INTO \"ARCHIVES\" VALUES ('" + listOfTables[i] + "' ,'INITIAL')");
				if(i==0)
				{
					// Builds the Python list literal for the script, for example "'T1','T2'" for
					// two archives.
					listOfTablesPython = "'" + listOfTables[i] + "'";
				}
				else
				{
					listOfTablesPython += ",'" + listOfTables[i] + "'";
				}
			}
			stmt.close();
		}
		catch (Exception e)
		{
			LogFactory.writeLogEntry(getClass(), e.toString());
			IOUtils.closeQuietly(stmt);
			if (loadUser != null)
			{
				dropLoadUser(connection, loadUser);
			}
			return false;
		}

		// Set before any thread starts, so every loader sees the same connection limit.
		Archive.setMaxConnections(parallelJobs);

		for (int i = 0; i < archives.length; i++)
		{
			archives[i].start();
		}

		long start = System.nanoTime();
		System.out.println("Export load jobs: Begin loading of archives.");

		boolean alive = true;
		// Wakes every 10 seconds and loops until no loader thread is alive. Each round it counts
		// statuses: SUCCESS and ERROR count as done, INITIAL and RETRY as waiting, and INSERTING
		// as running.
		while (alive)
		{
			int alived = 0;

			try
			{
				Thread.sleep(10000);
			}
			catch (InterruptedException e)
			{
				LogFactory.writeLogEntry(getClass(), e.toString());
			}

			alive = false;
			for (int i = 0; i < archives.length; i++)
			{
				if (archives[i].isAlive())
				{
					alived++;
					alive = true;
				}
			}
			Set<String> keys = Archive.getStatus().stringPropertyNames();
			int total = 0, success = 0, waiting = 0, running = 0, error = 0, done = 0;
			for (String key : keys)
			{
				total++;
				if ("SUCCESS".equals(Archive.getStatus().getProperty(key)))
				{
					done++;
					success++;
				}
				else
					if ("ERROR".equals(Archive.getStatus().getProperty(key)))
					{
						error++;
						done++;
					}
					else
						if ("INITIAL".equals(Archive.getStatus().getProperty(key)) || "RETRY".equals(Archive.getStatus().getProperty(key)))
							waiting++;
						else
							if ("INSERTING".equals(Archive.getStatus().getProperty(key)))
								running++;
			}
			long current = System.nanoTime();
			// For example, 3 done out of 4 gives 75. With no statuses yet, 0/0 is NaN, and the int
			// cast turns it into 0.
			int percent = (int)(((double)done / (double)total) * 100);

			LogFactory.writeLogEntry(getClass(), "Number of active threads: " + alived + ", " + "active connections: " + Archive.getCounter());
			LogFactory.writeLogEntry(getClass(), "Archive status(" + percent + "%): " + Archive.getStatus().toString());
			System.out.println("Export load jobs: " + "running " + running + ", waiting " + waiting + ", completed " + success + ", failed " + error + ", total " + total + " (" + percent + "%). " + "Elapsed time: " + Archive.durationMin(start, current) + " minutes..." );
		}

		System.out.println ("Export load jobs: All archives successfully loaded." );

		insertStatus = Archive.getStatus();

		// Any status other than SUCCESS fails the whole deployment before the script is generated.
		if (errorsFound(Archive.getStatus()))
		{
			// At least one Archive failed to load properly
			if (loadUser != null)
			{
				dropLoadUser(connection, loadUser);
			}
			return false;
		}
		if (deploymentType.equals("COMPONENT"))
		{
			// Prepare hdblcm for update_component with passwords
			try
			{
				// Any leftover FOR_HDBLCM table is removed first so that the single-row table
				// holds only this run's secret.
				dropSecretTable(connection);
				stmt = connection.createStatement();
				stmt.execute("CREATE TABLE \"FOR_HDBLCM\" (SECRET CHAR(200))");
				stmt.close();
				String sql = "INSERT INTO \"FOR_HDBLCM\" VALUES (?)";
				// The XML carries the OS user's and the system-database user's passwords; getPW()
				// in the generated script reads it back and feeds it to hdblcm on stdin.
				String xml = "<Passwords><password>" + maskXML(this.osUser.getPassword().get()) + "</password>" + "<system_user_password>"
						+ maskXML(this.systemDatabaseSystemUser.getPassword().getValue()) + "</system_user_password>" + "</Passwords>";
				java.sql.PreparedStatement pstmt = connection.prepareSQLCommand(sql);
				pstmt.setString(1, xml);
				pstmt.execute();
				pstmt.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				cleanUpFailedDeployment(connection, loadUser);
				return false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				cleanUpFailedDeployment(connection, loadUser);
				return false;
			}
		}

		LogFactory.writeLogEntry(getClass(), "All archives successfully loaded.");

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		String command;

		/*
		 * create python script to download table in DB *
		 */

		String encryptString = "";
		if (database.isEncryptTrue())
		{
			encryptString = "encrypt='true', sslValidateCertificate='false', sslKeyStore='sapsrv.pse',";
			LogFactory.writeLogEntry(getClass(), "Database encryption enforced. Creating python script with encryption properties: " + encryptString);
		}
		// The Python client connects to localhost on the system-database port and names the tenant
		// as databaseName.
		String connectString = "address='localhost', port=" + systemdbPort + ", databaseName='" + tenantSid.getValue() + "' ";

		// The script downloads one table at a time (Pool(1)), and range(1,2) gives each table a
		// single try. It writes each row's bytes to a file and, when unzip is set, unpacks it with
		// SAPCAR for .SAR files or otherwise with ZippyFile, then drops the table. Error code 259
		// from the driver is treated as already downloaded. The script then runs hdblcm for
		// components or regi for delivery units, feeding the password on stdin, and exits with
		// that process's return code.
		String script1 = "" + "import sys\n" + "import os\n" + "import zipfile\n" + "from hdbcli import dbapi\n" + "from multiprocessing import Pool\n"
				+ "from zipfile import ZipFile, ZipInfo\n" + "import subprocess\n" + "pw = '" + connection.getConnectUser().getPassword().get() + "'\n" + "\n"
				+ "class ZippyFile(ZipFile):\n" + "\n" + "  def extract(self, member, path=None, pwd=None):\n"
				+ "    if not isinstance(member, ZipInfo):\n" + "      member = self.getinfo(member)\n" + "\n" + "    if path is None:\n"
				+ "      path = os.getcwd()\n" + "\n" + "    ret_val = self._extract_member(member, path, pwd)\n" + "    attr = member.external_attr >> 16\n"
				+ "    if attr != 0:\n" + "      os.chmod(ret_val, attr)\n" + "    return ret_val\n" + "\n" + "  if sys.version_info > (3, 5):\n"
				+ "    def extractall(self, path=None, members=None, pwd=None):\n" + "      if members is None:\n"
				+ "        members = self.namelist()\n" + "\n" + "      if path is None:\n" + "        path = os.getcwd()\n" + "      else:\n"
				+ "        path = os.fspath(path)\n" + "\n" + "      for zipinfo in members:\n"
				+ "        self.extract(zipinfo, path, pwd)\n" + "\n"

				+ "def unzipArchive(zfile, dir):\n" + "  print (zfile + ': starting unzip.')\n" + "  target = targetdir + '/' + dir\n" + "  try:\n"
				+ "    if os.path.exists(target):\n" + "      os.system('rm -rf ' + target)\n" + "    os.mkdir(target)\n"
				+ "    if ( zfile.endswith('.SAR')):\n" + "      os.system('" + instanceDir + "/exe/SAPCAR -xf ' + zfile + ' -R ' +targetdir)\n"
				+ "      print (zfile + ': unsar successful.')\n" + "    else:\n" + "      with ZippyFile(zfile) as zip_:\n"
				+ "        zip_.extractall(targetdir)\n" + "      zip_.close()\n" + "      print (zfile + ': unzip successful.')\n" + "    return 0\n"
				+ "  except:\n" + "    raise\n" + "\n" + "def downloadArchive(tableName):\n" + "    unzip = " + (unzip ? "True" : "False") + "\n"
				+ "    conn = dbapi.connect(" + connectString + ", " + encryptString + "user='" + connection.getConnectUser() + "', password=pw, autocommit=True)\n"
				+ "    for tries in range(1,2):\n"
				+ "      print ('Downloading table \"' + tableName + '\"... (Try number' + str(tries) + ')')\n" + "      try:\n"
				+ "        sql = 'SELECT ARCHIVE_NAME, LENGTH(ARCHIVE), ARCHIVE FROM \"' +tableName + '\"'\n" + "        cursor = conn.cursor()\n"
				+ "        cursor.execute(sql)\n" + "        rows = cursor.fetchall()\n" + "        print (sql)\n" + "        if (len(rows) == 0):\n"
				+ "            print ('ERROR: Table ' + tableName + ' is unexpectedly empty.')\n" + "            return -1\n"
				+ "        for r in rows:\n" + "          a_name = r[0].rstrip()\n"
				+ (unzip ? "          zfile=open(rootdir + '/' + a_name,'wb')\n" : "          zfile=open(targetdir + '/' + a_name,'wb')\n")
				+ "          print ('Writing ' + a_name + ' size ' + str(r[1]) + ' to  ' + zfile.name + '...')\n" + "          zfile.write(r[2]);\n"
				+ "          zfile.close()\n" + "        del rows\n"
				+ "        if(unzip and unzipArchive(zfile.name, tableName)==0):\n" + "          os.remove(zfile.name)\n"
				+ "        sql = 'DROP TABLE \"' +tableName + '\"'\n" + "        cursor.execute(sql)\n" + "        return 0\n"
				+ "      except dbapi.ProgrammingError as exc:\n" + "        if 259 == exc.errorcode:\n"
				+ "          print ('WARNING: Table ' + tableName + ' not found. Assuming already was downloaded.')\n" + "          return 1\n"
				+ "        else:\n" + "          print ('ERROR: Table ' + tableName + ' download exception [' + str(exc) + ']')\n"
				+ "      except Exception as other:\n" + "          print ('ERROR: Table ' + tableName + ' download exception [' + str(other) + ']')\n"
				+ "    return -1\n" + "\n" + (action.equals("INSERT_EXTRACT") ? "def getPW():\n" + "    conn = dbapi.connect(" + connectString + ", "
						+ encryptString + "user='" + connection.getConnectUser() + "', password=pw, autocommit=True)\n"
						+ "    sql = 'SELECT SECRET FROM FOR_HDBLCM'\n" + "    cursor = conn.cursor()\n" + "    cursor.execute(sql)\n"
						+ "    row = cursor.fetchone()\n" + "    return row[0].rstrip()\n" + "\n"
						: "")
				+ "rootdir = '" + archiveLocation + "/.zips'\n" + "targetdir = '" + archiveLocation + "'\n" + "if __name__ == '__main__':\n"
				+ "  if (len(sys.argv) > 1):\n" + "    print ('Ignoring arguments...')\n" + "\n" + "  if not os.path.exists(rootdir):\n"
				+ "    try:\n" + "      os.mkdir(rootdir)\n" + "    except:\n"
				+ "      print ('Working directory does not exist and can not be created.')\n" + "      sys.exit(2)\n" + "\n" + "  tables = ["
				+ listOfTablesPython + "]\n" + "  pool = Pool(1)\n" + "  result = pool.map(downloadArchive,tables)\n" + "  for r in result:\n" + "    if (r<0):\n"
				+ "      print ('Errors exist. Check HdbCmdOut.log for more details.')\n" + "      sys.exit(1)\n"
				+ "  print ('All files downloaded to ' + rootdir)\n"
				+ (action.equals("INSERT_EXTRACT")
						? "  print ('Updating components " + installationComponents + "')\n" + "  proc = subprocess.Popen(['" + instanceDir
								+ "/../hdblcm/hdblcm', '--batch', '--action=update_components', '--component_root=" + archiveLocation
								+ "', '--components=" + installationComponents + "', '--read_password_from_stdin=xml'],\n" + "         stdin=subprocess.PIPE,\n"
								+ "         )\n" + "  proc.communicate(getPW().encode(encoding='UTF-8'))\n"
						: "  print ('Updating delivery unit: ' + targetdir + '/HANA_UMML.tgz')\n  proc = subprocess.Popen(['" + instanceDir
								+ "/exe/regi', '--verbose', '--host=localhost:" + tenantPort + "', '--user=" + connection.getConnectUser() + "', '--readFromStdIn', 'import', targetdir + '/HANA_UMML.tgz'],\n"
								+ "         stdin=subprocess.PIPE,\n" + "         )\n" + "  proc.communicate(pw.encode(encoding='UTF-8'))\n")
				+ "print ('All files downloaded to ' + rootdir)\n" + "try:\n" + "  os.rmdir(rootdir)\n" + "except Exception as e:\n"
				+ "  print ('Archive directory ' + rootdir + ' not deleted. [' + str(e) + ']')\n" + "sys.exit(proc.returncode)\n";

		// Spaces are escaped so that the whole script passes as one printf argument. Pointing the
		// output-file argument of osExecute at script_py1 is what creates the script file.
		command = "/usr/bin/printf %s " + escapeChars(script1);
		LogFactory.writeLogEntry(getClass(), "Creating download script " + script_py1 + " using the connection properties: " + connectString);
		port.osExecute(command, 0, 0, script_py1, exitcode, pid, lines);

		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			// The script runs through HDBSettings.sh in the instance directory.
			String command1 = instanceDir + "/HDBSettings.sh " + script_py1;
			boolean success = this.downloadAndExtractArchiveWithPython(port, command1);
			if (deploymentType.equals("COMPONENT"))
			{
				// The secret table is dropped right after the script finishes, whether it
				// succeeded or not.
				dropSecretTable(connection);
			}
			// remove remaining files if process succeeded or no load user was used
			if (success || (loadUser == null))
			{
				command = "/usr/bin/rm -rf " + archiveLocation;
				LogFactory.writeLogEntry(getClass(), "Execute: " + command);
				port.osExecute(command, 0, 0, tenantSid.getValue() + "_RM_SCRIPT.trc", exitcode, pid, lines);
			}

			if (loadUser != null)
			{
				// drop Load User
				dropLoadUser(connection, loadUser);
			}

			return success;
		}
		LogFactory.writeLogEntry(getClass(), "Create download and unzip script failed!");
		// The secret table can exist here only on the COMPONENT path, so only that path drops it.
		if (deploymentType.equals("COMPONENT"))
		{
			dropSecretTable(connection);
		}

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}

	/**
	 * Wrapping in CDATA keeps characters such as < or & in a password from breaking the
	 * surrounding XML. A password containing "]]>" would still end the section early.
	 */
	private String maskXML(String password)
	{
		return "<![CDATA[" + password + "]]>";
	}

	/**
	 * Failures are only logged, so calling this when the table does not exist is harmless.
	 */
	private void dropSecretTable(JdbcConnection connection)
	{
		try
		{
			connection.executeSQLCommand("DROP TABLE \"FOR_HDBLCM\"");
		}
		catch (Exception e)
		{
			LogFactory.writeLogEntry(getClass(), e.toString());
		}
	}

	/**
	 * Used when writing the secret fails; it removes both the secret table and the load user.
	 */
	private void cleanUpFailedDeployment(JdbcConnection connection, DatabaseSqlUser loadUser)
	{
		dropSecretTable(connection);
		if (loadUser != null)
		{
			dropLoadUser(connection, loadUser);
		}
	}

	/**
	 * Tries up to 10 names, SWPM20LOADER and then SWPM20LOADER1 through SWPM20LOADER9. It creates
	 * the first one that does not exist, grants it content-admin and repository-import rights, and
	 * returns it. It returns null when all 10 names exist or when any step throws.
	 */
	private DatabaseSqlUser createLoadUser(JdbcConnection connection)
	{
		String username = new String("SWPM20LOADER");
		DatabaseSqlUser tmpSqlUser = null;

		// create a new DB user to load the archive
		try
		{
			int i = 0;
			do
			{
				DatabaseSqlUserName userName = new DatabaseSqlUserName(username);
				tmpSqlUser = DatabaseSqlUserFactory.getUser(userName);
				// create loader user
				DatabaseUser adminUser = connection.getConnectUser();
				if (!tmpSqlUser.exists(connection, this.systemUser))
				{
					DatabaseSqlUserPassword pw = PasswordFactory.generatePassword(connection, (DatabaseSystemUser)connection.getConnectUser());
					tmpSqlUser.createNewUserAlterPassword(connection, this.systemUser, pw);
					// Restores the user that was connected before creation, so the GRANT
					// statements below run under it.
					connection.setConnectUser(adminUser);
					connection.executeSQLCommand("GRANT CONTENT_ADMIN TO " + tmpSqlUser.getName());
					connection.executeSQLCommand("GRANT EXECUTE ON REPOSITORY_REST TO " + tmpSqlUser.getName() + " WITH GRANT OPTION");
					connection.executeSQLCommand("GRANT REPO.IMPORT TO " + tmpSqlUser.getName());
					break;
				}
				tmpSqlUser = null;
				i++;
				username = "SWPM20LOADER" + i;
			}
			while (i < 10);
		}
		catch (Exception e)
		{
			LogFactory.writeLogEntry(getClass(), "Can't create load user. Load to continue with SYSTEM user.");
			tmpSqlUser = null;
		}
		return tmpSqlUser;
	}

	/**
	 * Always drops the user as the system user, whichever user the connection currently uses.
	 */
	private void dropLoadUser(JdbcConnection connection, DatabaseSqlUser tmpUser)
	{
		tmpUser.dropUser(connection, this.systemUser);
	}

	/**
	 * Returns true if any archive's status is not SUCCESS, including INITIAL or RETRY, and logs
	 * each one with the name of its log file.
	 */
	private boolean errorsFound(Properties status)
	{
		String success = new String ("SUCCESS");
		boolean result = false;
		for (String key : status.stringPropertyNames())
		{
			String value = status.getProperty(key);
			if (!(value.equals(success)))
			{
				result = true;
				LogFactory.writeLogEntry(getClass(), "Archive " + key + " not loaded. Current status: " + value + ". Check file " + key + ".log for more details." );
			}
		}
		return result;
	}

	/**
	 * Reads the given parameter from the persistence section of global.ini. It throws when the
	 * parameter is unset, expands $(DIR_INSTANCE) with the instance directory and converts
	 * backslashes to "/". It then appends "/DB_<SID>" when that subdirectory exists on the host.
	 */
	private String getDefaultLocation(JdbcConnection connection, DatabaseSystemUser connectUser, String instanceDir, SAPControlPortType port, String param)
	{
		DatabaseConfiguration configuration = new DatabaseConfiguration(connection, connectUser, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
		DatabaseConfigurationSection persistenceSection = configuration.getSection("persistence");
		String location = persistenceSection.getParameterValue(param);
		if (location == null)
		{
			throw new HdbException("Parameter '" + DatabaseConfiguration.ConfigFileName.GLOBAL_INI.toString() + " -> " + "persistence" + " -> " + param
					+ "' is not set.");
		}
		LogFactory.writeLogEntry(getClass(), "Default " + param + " location: " + location);
		if (location.contains("$(DIR_INSTANCE)"))
		{
			LogFactory.writeLogEntry(getClass(), "Instance directory: " + instanceDir);
			if (instanceDir != null)
			{
				// replaceAll treats backslashes in the replacement as escapes, so each backslash
				// in instanceDir is doubled first and comes out as a single literal backslash.
				location = location.replaceAll(Pattern.quote("$(DIR_INSTANCE)"), instanceDir.replaceAll(Pattern.quote("\\"), "\\\\\\\\"));
				LogFactory.writeLogEntry(getClass(), "Processed " + param + " location: " + location);
			}
		}
		location = location.replaceAll(Pattern.quote("\\"), "/");
		// For example, "/hana/backup/data" becomes "/hana/backup/data/DB_ABC" only if listing that
		// path succeeds.
		if (list(port, location + "/DB_" + tenantSid.getValue()))
		{
			location += "/DB_" + tenantSid.getValue();
		}
		LogFactory.writeLogEntry(getClass(), "Calculated " + param + " to location: " + location);
		return location;
	}

	/**
	 * Returns the location unchanged; if it cannot be listed, mkdir creates it or throws an
	 * HdbException.
	 */
	private String checkLocation(SAPControlPortType port, String location)
	{

		if (!list(port, location))
		{
			this.mkdir(port, location);
		}
		LogFactory.writeLogEntry(getClass(), "Location for archive confirmed:  " + location);
		return location;

	}

	private String escapeChars(String script)
	{
		// Every space becomes a backslash followed by a space, so "import sys" turns into "import\
		// sys".
		return script.replace(" ", "\\\\ ");
	}

	/**
	 * Opens a port with the OS user's credentials and runs the full insert-and-install flow on it.
	 */
	public boolean insertAndExtractArchive(boolean unzip)
	{
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		return insertAndUnzipArchiveWithPython(port, unzip);
	}

	public boolean listArchive(SAPControlPortType port)
	{

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		// Each separator becomes an escaped space, so "a.zip:b.zip" gives "ls\ a.zip\ b.zip" and
		// lists every archive in one shell call.
		String command = "/bin/sh -c ls\\ " + archives.replace(PATH_SEPARATOR, "\\ ") + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "Archives_LIST.trc", exitcode, pid, lines);

		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			LogFactory.writeLogEntry(getClass(), "Archive archive checked.");
			return true;
		}
		LogFactory.writeLogEntry(getClass(), "Archive list failed!");

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}

	/**
	 * Opens a port with the OS user's credentials and lists the configured archives on it.
	 */
	public boolean listArchive()
	{
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		return listArchive(port);
	}

	/**
	 * Uses the same escaping as listArchive, but runs rm on all archives in one call.
	 */
	public boolean deleteArchive(SAPControlPortType port)
	{
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String command = "/bin/sh -c rm\\ " + archives.replace(PATH_SEPARATOR, "\\ ") + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "Archives_DELETE.trc", exitcode, pid, lines);

		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			LogFactory.writeLogEntry(getClass(), "Archive deleted.");
			return true;
		}
		LogFactory.writeLogEntry(getClass(), "Archive delete failed!");

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}

	/**
	 * Deletes only when every archive could first be listed; otherwise it returns false without
	 * running rm.
	 */
	public boolean deleteArchive()
	{
		SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), osUser.getName().get(), osUser.getPassword().get());
		boolean result = false;
		if (listArchive(port))
		{
			result = deleteArchive(port);
		}
		return result;
	}

	/**
	 * Succeeds when ls exits with 0; getDefaultLocation and checkLocation use it as an existence
	 * test.
	 */
	public boolean list(SAPControlPortType port, String fileOrDir)
	{

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String command = "/bin/sh -c ls\\ " + fileOrDir + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "FileOrDir_LIST.trc", exitcode, pid, lines);

		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			LogFactory.writeLogEntry(getClass(), "File or Dir checked.");
			return true;
		}
		LogFactory.writeLogEntry(getClass(), "File or Dir list failed!");

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}
		return false;
	}

	/**
	 * Unlike the other helpers, a failure throws an HdbException instead of returning false; -p
	 * also creates missing parents.
	 */
	public boolean mkdir(SAPControlPortType port, String dir)
	{

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		String command = "/bin/sh -c mkdir\\ -p\\ " + dir + "";

		LogFactory.writeLogEntry(getClass(), "Execute: " + command);
		port.osExecute(command, 0, 0, "mkdir.trc", exitcode, pid, lines);

		if (exitcode.value != null && exitcode.value.intValue() == 0)
		{
			LogFactory.writeLogEntry(getClass(), "mkdir successfully executed.");
			return true;
		}
		LogFactory.writeLogEntry(getClass(), "mkdir failed!");

		for (String line : lines.value.getItem())
		{
			LogFactory.writeLogEntry(getClass(), line);
			lastError = line;
		}

		throw new HdbException("Directory " + dir + " is not available for recovery action. Please solve any existing issue and retry.");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#execute()
	 */
	@Override
	public void execute()
	{
		// Remote actions append three entries: the success flag, the target (which may be null)
		// and the per-table statuses. Local actions append only the success flag. An unknown
		// action only logs a message and appends nothing.
		if (action.equalsIgnoreCase("INSERT_EXTRACT"))
		{
			LogFactory.writeLogEntry(getClass(), "Loading and updating HANA component(s)  " + archives);
			this.deploymentType = "COMPONENT";
			this.resultWriter.append(String.valueOf(this.insertAndExtractArchive(true)));
			this.resultWriter.append(this.target);
			this.resultWriter.append(insertStatus.toString());
		}
		else
		{
			if (action.equalsIgnoreCase("INSERT_EXTRACT_DU"))
			{
				LogFactory.writeLogEntry(getClass(), "Loading and updating delivery unit " + archives);
				this.deploymentType = "DU";
				this.resultWriter.append(String.valueOf(this.insertAndExtractArchive(false)));
				this.resultWriter.append(this.target);
				this.resultWriter.append(insertStatus.toString());
			}
			else
			{
				if (action.equalsIgnoreCase("INSTALL_LOCAL") )
				{
					LogFactory.writeLogEntry(getClass(), "Updating HANA component(s) locally:   " + this.installationComponents );
					this.deploymentType = "COMPONENT";
					this.resultWriter.append(String.valueOf(installComponentLocally()));
				}
				else
				if (action.equalsIgnoreCase("INSTALL_LOCAL_DU") )
				{
					LogFactory.writeLogEntry(getClass(), "Updating delivery unit locally:   " + this.installationComponents );
					this.deploymentType = "DU";
					this.resultWriter.append(String.valueOf(installDeliveryUnitLocally()));
			}
			else
			{
				LogFactory.writeLogEntry(getClass(), "No action perform on Archive " + archives + ".");
			}
		}
	}
	}

	/**
	 * Returns true whenever updateComponent returns normally; failures surface only as exceptions
	 * from HdbLcm.
	 */
	private boolean installComponentLocally() {
		HdbLcm hdbLcm = HdbLcmFactory.getHdbLcm(this.parameters);
		addMandatoryParameters(hdbLcm);
		hdbLcm.updateComponent();

		return true;
	}

	/**
	 * The three parameters must exist in the map and be InstallationParameter instances; otherwise
	 * addInstallationParameter throws an HdbException.
	 */
	private void addMandatoryParameters(HdbLcm hdbLcm) {
		Set<CmdClazzParameterName> names = EnumSet.noneOf(CmdClazzParameterName.class);

		names.add(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD);
		names.add(CmdClazzParameterName.INSTALLATION_COMPONENTS);
		names.add(CmdClazzParameterName.COMPONENT_ROOT);
		for (CmdClazzParameterNameIF name : names) {
			CmdClazzParameter parameter = this.parameters.get(name);
			addInstallationParameter(parameter, hdbLcm);
		}
	}

	private void addInstallationParameter(CmdClazzParameter parameter, HdbLcm hdbLcm) {
		if ((parameter instanceof InstallationParameter)) {
			hdbLcm.addInstallationParameter((InstallationParameter)parameter);
		} else {
			throw new HdbException(parameter.getCmdClazzParameterName() + " must be instance of " + InstallationParameter.class);
		}
	}

	/**
	 * Like the component path, this returns true unless installDeliveryUnit throws.
	 */
	private boolean installDeliveryUnitLocally() {
		HdbUpdReg hdbUpdReg = new HdbUpdReg(this.parameters);
		hdbUpdReg.installDeliveryUnit();

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setResultFileWriter(com.sap.hdb.sl.lib.utils.cmd.clazz.
	 * ResultFileWriter)
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		// Must be set before execute, which appends to the writer on every recognised action.
		this.resultWriter = writer;
	}

	/**
	 * Null until insertAndUnzipArchiveWithPython has reached checkLocation.
	 */
	public String getCachedArchiveLocation()
	{
		return archiveLocation;
	}

}
