/*
 * Restores a HANA system database from a backup held by an external backup tool through the
 * backint interface, using SAPControl calls. After setArguments and setResultFileWriter, execute
 * checks the global backint folder and reads the instance directory. It then stops the system and
 * runs recoverSys.py with a RECOVER DATA USING SOURCE ... USING BACKINT statement. Success is
 * judged by the exit code plus a scan of the output for "ERROR". Unlike the file-based variant,
 * execute does not restart the instance afterwards. Results go to the writer as a flag, a Status
 * name and, on failure, a message.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.DatabaseBackupName;
import com.sap.hdb.sl.lib.instance.ExternalBackupTool;
import com.sap.hdb.sl.lib.instance.SAPControlWsdlUrl;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfString;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.SAPControlHelper;

import java.util.concurrent.TimeoutException;

import javax.xml.ws.Holder;

public class StartDatabaseRecoveryBackint implements CmdClazz {

	/**
	 * 30 * 60 * 1000 = 1,800,000 is the only wait limit here, because no startup wait follows
	 * recovery.
	 */
	private static final long SHUTDOWN_TIMEOUT = 30 * 60 * 1000;

	private OperatingSystemUser systemUser;
	private SAPControlWsdlUrl wsdlUrl;
	private DatabaseBackupName backupName;
	private ResultFileWriter resultWriter;

	private enum Status {
		SUCCESS, TIMEOUT_SHUTDOWN, TIMEOUT_STARTUP, BACKUP_DOES_NOT_EXIST, DIR_INSTANCE_NOT_FOUND, RECOVERY_ERROR
	};

	private SAPControlHelper helper = new SAPControlHelper();

	/**
	 * Built from the parameter map; supplies the backint location for the error message and the
	 * source SID for the recovery statement.
	 */
	private ExternalBackupTool externalBackupTool;

	/**
	 * Configured with the same parameters in setArguments and asked with the live port before
	 * anything is stopped.
	 */
	private DoesBackintFolderExist doesBackintFolderExist;

	protected StartDatabaseRecoveryBackint() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.systemUser = OperatingSystemUserFactory.getUser(
				new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
				PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
		this.wsdlUrl = new SAPControlWsdlUrl(parameters);
		this.backupName = new DatabaseBackupName(parameters);
		this.externalBackupTool = new ExternalBackupTool(parameters);
		this.doesBackintFolderExist = new DoesBackintFolderExist();
		this.doesBackintFolderExist.setArguments(parameters);
	}

	@Override
	public void execute() {
		// Create SAPControl web service client
		LogFactory.writeLogEntry(this.getClass(), "Creating SAPControl web service client.");
		SAPControlPortType port = helper.getPort(this.wsdlUrl.getURL(), this.systemUser.getName().get(),
				this.systemUser.getPassword().get());

		//check if backint folder exists
		boolean backintFolderExists = doesBackintFolderExist.doesBackintFolderExist(port);
		// A missing folder aborts the run before shutdown, so the database stays up.
		if (backintFolderExists == false) {

			String message = "The external backup interface is called but the global backint folder is missing: '"
					+ this.externalBackupTool.getBackintLocation();
			LogFactory.writeLogEntry(this.getClass(), message);
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.BACKUP_DOES_NOT_EXIST.toString());
			resultWriter.append(message);
			return;
		}

		boolean onWindows = helper.onWindows(port);

		LogFactory.writeLogEntry(this.getClass(), "Getting HANA system environment.");

		String instanceDir = helper.getInstanceDirectory(port);

		// The command path depends on the instance directory, so a null value stops the run while
		// the system is still running.
		if (instanceDir == null) {
			String message = "Unable to determine the value of environment variable DIR_INSTANCE. Please set the variable on the HANA database host and retry.";
			LogFactory.writeLogEntry(this.getClass(), message);
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.DIR_INSTANCE_NOT_FOUND.toString());
			resultWriter.append(message);
			return;
		}

		// Stop database instance
		LogFactory.writeLogEntry(this.getClass(),
				"Stopping HANA instance at " + this.wsdlUrl.getURL().getHost() + ":" + this.wsdlUrl.getURL().getPort());
		try {
			// A timeout or interruption returns with flag false, and no recovery is attempted.
			helper.stopSystem(port, SHUTDOWN_TIMEOUT);
		} catch (TimeoutException e) {
			LogFactory.writeLogEntry(this.getClass(), e.getMessage());
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.TIMEOUT_SHUTDOWN.toString());
			resultWriter.append(e.getMessage());
			return;
		} catch (InterruptedException e1) {
			String message = "The current thread was interrpted while waiting for the database to shut down.";
			LogFactory.writeLogEntry(this.getClass(), message);
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.TIMEOUT_SHUTDOWN.toString());
			resultWriter.append(message);
			return;
		}

		// Recover
		String backupPath = "";

		// Unlike the file-based recovery, no location is prefixed; the name alone goes into the
		// BACKINT clause.
		backupPath = this.backupName.getValue();

		LogFactory.writeLogEntry(this.getClass(), "Starting recovery of HANA database at " + this.wsdlUrl.getURL().getHost() + ":"
				+ this.wsdlUrl.getURL().getPort() + " using external backup " + backupPath + "*");

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		String command = "";
		// The source SID is placed in single quotes. Windows wraps the whole statement in double
		// quotes, while other systems escape each space with a backslash so it stays one shell
		// argument.
		if (onWindows) {
			command = instanceDir + "/HDBSettings.bat recoverSys.py --command=\"RECOVER DATA USING SOURCE '" + externalBackupTool.getSourceSid() + "' USING BACKINT ('"
					+ backupPath + "') CLEAR LOG\" --wait";
		} else {
			command =  instanceDir + "/HDBSettings.sh recoverSys.py --command=RECOVER\\ DATA\\ USING\\ SOURCE\\ '" + externalBackupTool.getSourceSid() + "'\\ USING\\ BACKINT\\ ('"+ backupPath + "')\\ CLEAR\\ LOG --wait";
		}
		port.osExecute(command, 0, 0, "recoverStart.trc", exitcode, pid, lines);
		// Any one of three conditions counts as failure: a missing exit code, a nonzero exit code,
		// or an output line containing "ERROR". A zero exit code alone is not enough.
		if (exitcode.value == null || exitcode.value != 0 || containsError(lines)) {
			LogFactory.writeLogEntry(this.getClass(), "Recovery failed !");
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.RECOVERY_ERROR.toString());
			resultWriter.append("Error triggering recovery");
			// Each output line is both appended to the result file and written to the log.
			for (String line : lines.value.getItem()) {
				resultWriter.append(line);
				LogFactory.writeLogEntry(this.getClass(), line);
			}
		} else {
			// Success is reported straight after the recovery command; the system is not started
			// here.
			resultWriter.append(String.valueOf(true));
			resultWriter.append(Status.SUCCESS.toString());
			LogFactory.writeLogEntry(this.getClass(), "Database recovery was successful.");
		}
	}

	/**
	 * Scans every line without stopping early and returns true if any line contains "ERROR". The
	 * match is case-sensitive, so "error" alone does not count.
	 */
	private boolean containsError(Holder<ArrayOfString> lines) {
		boolean containsError = false;
		for (String line : lines.value.getItem()) {
			if (line.contains("ERROR")) {
				containsError = true;
			}
		}
		return containsError;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
