/*
 * Checks whether the configured backup location exists by running a directory listing on the
 * database host through the SAPControl OSExecute call, where exit code 0 means it exists.
 * setArguments builds the OS user from SIDADM_ID and SIDADM_PASSWORD and reads the WSDL URL and
 * the location. execute gets a port from SAPControlHelper, runs the check and appends "true" or
 * "false" to the result writer, followed by a message when the answer is false. An HdbException is
 * reported as "false" plus its message instead of being thrown.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseBackupLocation;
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

public class DoesBackintFolderExist implements CmdClazz {

	private OperatingSystemUser systemUser;
	private SAPControlWsdlUrl wsdlUrl;
	private DatabaseBackupLocation backupLocation;
	private ResultFileWriter resultWriter;
	private SAPControlHelper helper = new SAPControlHelper();

	protected DoesBackintFolderExist() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.systemUser = OperatingSystemUserFactory.getUser(new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
				PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
		this.wsdlUrl = new SAPControlWsdlUrl(parameters);
		this.backupLocation = new DatabaseBackupLocation(parameters);
	}

	/**
	 * tests over SAPControl web service if the backint backup folder exists
	 * 
	 * @param port SAPControl service
	 * @return true if the folder listing succeeds, false otherwise
	 */
	public boolean doesBackintFolderExist(SAPControlPortType port) {
		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();

		// The platform is asked of the remote host through the port, because the command runs
		// there and not in the local JVM.
		boolean onWindows = this.helper.onWindows(port);

		String command;
		if (onWindows) {
			command = "cmd /c dir " + quoteForCmd(this.backupLocation.getValue());
		} else {
			command = "/bin/sh -c ls\\ " + quoteForShell(this.backupLocation.getValue());
		}

		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + this.helper.getSapcontrolCall() + " -function OSExecute \"" + command + "\" 0 0");
		// The exit code, process id and output lines come back through the JAX-WS Holder objects
		// passed in. DoesDataBackupExist uses the same trace file name.
		port.osExecute(command, 0, 0, "checkBackupExistence.trc", exitcode, pid, lines);

		// A missing exit code counts as failure. The output lines are logged only when the check
		// fails, so the log shows why the listing failed.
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
	 * Wraps the value in single quotes and replaces each embedded single quote with '"'"'. That
	 * closes the quoted part, adds a double-quoted quote and reopens it, so a'b becomes 'a'"'"'b'.
	 */
	private static String quoteForShell(String value) {
		return "'" + value.replace("'", "'\"'\"'") + "'";
	}

	/**
	 * Double quotes are removed so they cannot end the quoting early. For example, C:\a"b becomes
	 * "C:\ab".
	 */
	private static String quoteForCmd(String value) {
		return "\"" + value.replace("\"", "") + "\"";
	}

	/**
	 * tests over SAPControl web service if the backint backup folder exists
	 * 
	 * @return true if the folder listing succeeds, false otherwise
	 */
	public boolean doesBackintFolderExist() {
		// A new port is created on each call, authenticated with the OS user's name and password.
		SAPControlPortType port = this.helper.getPort(this.wsdlUrl.getURL(), this.systemUser.getName().get(), this.systemUser.getPassword().get());
		return doesBackintFolderExist(port);
	}

	@Override
	public void execute() {
		try {
			boolean exist = doesBackintFolderExist();
			// The result file receives the boolean first, and the explanatory message only in the
			// false case.
			this.resultWriter.append(String.valueOf(exist));
			if (!exist) {
				this.resultWriter.append("The global backint folder named '" + this.backupLocation.getValue()
						+ "' does not exist. Make sure the SAP HANA database is configured to use external backup software."
						+ " More infos can be found here: http://community.example/docs/DOC-62799");
			}
		} catch (HdbException e) {
			// The error path follows the same layout, "false" followed by a message, so readers of
			// the result file can handle both paths the same way.
			this.resultWriter.append(String.valueOf(false));
			this.resultWriter.append("An error occurred while determinig the default data backup location: " + e.getMessage());
		}

	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

}
