/*
 * Checks whether data backup files for a named backup exist at a given location by running a
 * listing on the database host through the SAPControl OSExecute call. Files match when their names
 * start with the backup name followed by "_databackup". setArguments builds the OS user from
 * SIDADM_ID and SIDADM_PASSWORD and reads the WSDL URL, backup name and location. execute gets a
 * port from SAPControlHelper and appends "true" or "false" to the result writer, followed by a
 * message when no files are found or an HdbException occurs.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseBackupLocation;
import com.sap.hdb.sl.lib.instance.DatabaseBackupName;
import com.sap.hdb.sl.lib.instance.SAPControlWsdlUrl;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfString;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.SAPControlHelper;

import javax.xml.ws.Holder;

/**
 * Checks if there are data backup files related to a specified backup.
 * 
 */
public class DoesDataBackupExist implements CmdClazz {

	private OperatingSystemUser systemUser;
	private SAPControlWsdlUrl wsdlUrl;
	private DatabaseBackupName backupName;
	private DatabaseBackupLocation backupLocation;
	private ResultFileWriter resultWriter;
	private SAPControlHelper helper = new SAPControlHelper();

	protected DoesDataBackupExist() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.systemUser = OperatingSystemUserFactory.getUser(new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
				PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
		this.wsdlUrl = new SAPControlWsdlUrl(parameters);
		this.backupName = new DatabaseBackupName(parameters);
		this.backupLocation = new DatabaseBackupLocation(parameters);
	}

	/**
	 * tests over SAPControl web service if the backup files exist
	 * 
	 * @param port SAPControl service
	 * @return true if the backup files are found, false otherwise
	 */
	public boolean doesDataBackupExist(SAPControlPortType port) {
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		// The platform is asked of the remote host, because the path separator and the listing
		// command must suit the machine where the backup is stored.
		boolean onWindows = this.helper.onWindows(port);

		String command;
		if (onWindows) {
			// On Windows the wildcard stays inside the quotes, where dir still expands it.
			// Location D:\bk and name FULL give the argument "D:\bk\FULL_databackup*".
			command = "cmd /c dir " + quoteForCmd(this.backupLocation.getValue() + "\\" + this.backupName.getValue() + "_databackup*");
		} else {
			// Here only the location and name are quoted, and the _databackup* suffix stays
			// outside the quotes so the shell expands the wildcard. Location /bk and name FULL
			// give '/bk/FULL'_databackup*. If nothing matches, ls gets the literal pattern and
			// exits non-zero.
			command = "/bin/sh -c ls\\ " + quoteForShell(this.backupLocation.getValue() + "/" + this.backupName.getValue()) + "_databackup*";
		}

		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + this.helper.getSapcontrolCall() + " -function OSExecute \"" + command + "\" 0 0");
		port.osExecute(command, 0, 0, "checkBackupExistence.trc", exitcode, pid, lines);

		// Exit code 0 means at least one matching file was listed. A null code or any other value
		// counts as not found, and the output lines are then logged for diagnosis.
		if (exitcode.value != null && exitcode.value == 0) {
			return true;
		} else if (lines.value != null) {
			for (String line : lines.value.getItem()) {
				LogFactory.writeLogEntry(this.getClass(), line);
			}
		}
		return false;
	}

	/**
	 * Each embedded single quote becomes '"'"', so a'b is passed as 'a'"'"'b' and the shell sees
	 * the literal name.
	 */
	private static String quoteForShell(String value) {
		return "'" + value.replace("'", "'\"'\"'") + "'";
	}

	/**
	 * Double quotes are dropped before wrapping so they cannot end the quoting early. D:\a"b
	 * becomes "D:\ab".
	 */
	private static String quoteForCmd(String value) {
		return "\"" + value.replace("\"", "") + "\"";
	}

	/**
	 * tests over SAPControl web service if the backup files exist
	 * 
	 * @return true if the backup files are found, false otherwise
	 */
	public boolean doesDataBackupExist() {
		// A new port is built on every call with the OS user's credentials, so any connection
		// failure surfaces here and is caught in execute.
		SAPControlPortType port = this.helper.getPort(this.wsdlUrl.getURL(), this.systemUser.getName().get(), this.systemUser.getPassword().get());
		return doesDataBackupExist(port);
	}

	@Override
	public void execute() {
		try {
			boolean exist = doesDataBackupExist();
			this.resultWriter.append(String.valueOf(exist));
			if (!exist) {
				// The message points out that case matters, because the name and location are
				// compared exactly as given.
				this.resultWriter.append("A valid backup with prefix '" + this.backupName.getValue() + "' is not found at the given location "
						+ this.backupLocation.getValue() + ". The correct case-sensitive backup path and file name is needed to continue.");
			}
		} catch (HdbException e) {
			this.resultWriter.append(String.valueOf(false));
			this.resultWriter.append("An error occurred while determinig the default data backup location: " + e.getMessage());
		}

	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
