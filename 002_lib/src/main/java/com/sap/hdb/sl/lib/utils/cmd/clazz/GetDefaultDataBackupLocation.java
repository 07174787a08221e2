/*
 * Finds the default data backup directory of a database by reading persistence/basepath_databackup
 * from the GLOBAL_INI configuration file over JDBC. It then expands $(DIR_INSTANCE) with the
 * instance directory reported through SAPControl and normalises path separators for the host's
 * operating system. setArguments builds the database, users, JDBC driver, OS user and WSDL URL.
 * The no-argument lookup uses the OS user and URL to obtain a SAPControl port, and the port-taking
 * overload does the actual work and caches its result for getCachedBackupLocation. execute writes
 * "true" and the location, or "false" when the lookup returns null.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SAPControlWsdlUrl;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.SAPControlHelper;

import java.util.regex.Pattern;

public class GetDefaultDataBackupLocation implements CmdClazz {

	private Database database;
	private DatabaseSystemUser systemUser;
	private DatabaseSystemUser systemDatabaseSystemUser;
	private OperatingSystemUser osUser;
	private SAPControlWsdlUrl wsdlUrl;
	
	private JdbcDriver jdbcDriver;
	private ResultFileWriter resultWriter;

	/**
	 * Holds the result of the most recent completed call of the port-taking lookup; it is null
	 * until then.
	 */
	private String backupLocation;
	
	private SAPControlHelper helper = new SAPControlHelper();
	
	protected GetDefaultDataBackupLocation() {}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameterMap) {
		this.database = InstanceFactory.getDatabaseInstance(parameterMap);
		
		// The SYSTEMDB system user is optional here. When its password is absent the field stays
		// null, and that null is what the multi-database branch passes on as the user.
		if (parameterMap.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD)) {
			this.systemDatabaseSystemUser = SystemDatabaseSystemUserFactory.getUser(parameterMap);
		}
		
		this.systemUser = DatabaseSystemUserFactory.getUser(parameterMap);
		
		this.jdbcDriver = new JdbcDriver(parameterMap);

		// These credentials are used only later, to open the SAPControl port in the no-argument
		// getDefaultDataBackupLocation.
		this.osUser = OperatingSystemUserFactory.getUser(
				new OperatingSystemUserName(parameterMap.get(CmdClazzParameterName.SIDADM_ID).getValue()),
				PasswordFactory.getOperatingSystemUserPassword(parameterMap.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
		
		this.wsdlUrl = new SAPControlWsdlUrl(parameterMap);
	}

	public String getDefaultDataBackupLocation(SAPControlPortType port) {
		JdbcConnection jdbcConnection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		
		// Use SYSTEM database user by default
		DatabaseSystemUser user = systemUser;
		jdbcConnection.setConnectUser(user);
		
		// In MultiDB, connect to SYSTEMDB with its SYSTEM user
		if (jdbcConnection.isMultiDB()) {
			user = this.systemDatabaseSystemUser;
			
			this.database.setSid(new Sid("SYSTEMDB"));
			jdbcConnection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		
		DatabaseConfiguration config = new DatabaseConfiguration(
				jdbcConnection,
				user,
				DatabaseConfiguration.ConfigFileName.GLOBAL_INI);

		DatabaseConfigurationSection persistenceSection = config.getSection("persistence");
		
		String backupLocation = persistenceSection.getParameterValue("basepath_databackup");
		
		// A missing parameter is an error, so past this point the method either returns a non-null
		// string or throws.
		if (backupLocation == null) {
			throw new HdbException("Parameter '"
					+ DatabaseConfiguration.ConfigFileName.GLOBAL_INI.toString() + " -> "
					+ "persistence" + " -> basepath_databackup' is not set.");
		}
		LogFactory.writeLogEntry(this.getClass(), "Default database backup location: " + backupLocation);
		
		LogFactory.writeLogEntry(this.getClass(), "SAP Service for HANA version info: " + helper.getVersion(port));

		if (backupLocation.contains("$(DIR_INSTANCE)")) {
			String instanceDirectory = helper.getInstanceDirectory(port);
			LogFactory.writeLogEntry(this.getClass(), "Instance directory: " + instanceDirectory);

			if (instanceDirectory != null) {
				backupLocation = backupLocation.replaceAll(Pattern.quote("$(DIR_INSTANCE)"), instanceDirectory.replaceAll(Pattern.quote("\\"), "\\\\\\\\"));
				LogFactory.writeLogEntry(this.getClass(), "Processed database backup location: " + backupLocation);
			}
		}
		
		boolean onWindows = helper.onWindows(port);

		if (onWindows) {
			// The source literal "\\\\" is one backslash after regex replacement escaping, so a/b
			// becomes a\b. The else branch turns every backslash into a slash.
			backupLocation = backupLocation.replaceAll(Pattern.quote("/"), "\\\\");
		} else {
			backupLocation = backupLocation.replaceAll(Pattern.quote("\\"), "/");
		}
		
		this.backupLocation = backupLocation;
		
		LogFactory.writeLogEntry(this.getClass(), "Returning as database backup location: " + backupLocation);

		return backupLocation;
	}
	
	/**
	 * Opens a SAPControl port with the OS user's name and password before delegating; a caller
	 * that already has a port can call the overload directly.
	 */
	public String getDefaultDataBackupLocation() {
		SAPControlPortType port = helper.getPort(
				this.wsdlUrl.getURL(),
				this.osUser.getName().get(),
				this.osUser.getPassword().get());
		
		return getDefaultDataBackupLocation(port);
	}

	@Override
	public void execute() {
		// Exceptions from the lookup propagate out of execute; only a null result produces the
		// "false" answer.
		String backupLocation = getDefaultDataBackupLocation();
		if (backupLocation == null) {
			resultWriter.append(String.valueOf(false));
			return;
		}
		
		resultWriter.append(String.valueOf(true));
		resultWriter.append(backupLocation);
	}

	@Override
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
		this.resultWriter = resultFileWriter;
	}
	
	public String getCachedBackupLocation() {
		return this.backupLocation;
	}

}
