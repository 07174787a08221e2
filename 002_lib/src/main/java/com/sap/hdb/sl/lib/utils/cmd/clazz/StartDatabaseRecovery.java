/*
 * Restores a HANA system database from file-based data backups by making SAPControl web service
 * calls to the database host. setArguments and setResultFileWriter must both run before execute.
 * execute builds the client from the sidadm credentials, checks that the backup exists, reads the
 * instance directory and stops the system. It then runs recoverSys.py through osExecute, parses a
 * return code from its output and restarts the system only when recovery succeeded. Each outcome
 * is appended to the result writer as a true/false flag, then a Status name, then usually a
 * message.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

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

import java.util.concurrent.TimeoutException;

import javax.xml.ws.Holder;

public class StartDatabaseRecovery implements CmdClazz {

	/**
	 * The value 30 * 60 * 1000 = 1,800,000 is handed to stopSystem as its wait limit, which is
	 * thirty minutes if the helper counts milliseconds.
	 */
	private static final long SHUTDOWN_TIMEOUT = 30 * 60 * 1000;
	/**
	 * 60 * 60 * 1000 = 3,600,000 is the wait limit for startSystem after a successful recovery,
	 * which is twice the shutdown limit.
	 */
	private static final long STARTUP_TIMEOUT = 60 * 60 * 1000;

	/**
	 * Filled only by setArguments; it supplies the name and password used to open the SAPControl
	 * client in execute.
	 */
	private OperatingSystemUser systemUser;
	private SAPControlWsdlUrl wsdlUrl;
	private DatabaseBackupName backupName;
	private DatabaseBackupLocation backupLocation;
	/**
	 * Assigned only through setResultFileWriter; every exit path of execute appends to it, so it
	 * must be set first.
	 */
	private ResultFileWriter resultWriter;
	/**
	 * Configured from the same parameter map in setArguments, then called with the live port at
	 * the start of execute.
	 */
	private DoesDataBackupExist doesDataBackupExist;

	/**
	 * The enum names are written as the second result entry; TIMEOUT_SHUTDOWN also covers an
	 * interrupted shutdown wait.
	 */
	private enum Status {
		SUCCESS, TIMEOUT_SHUTDOWN, TIMEOUT_STARTUP, BACKUP_DOES_NOT_EXIST, DIR_INSTANCE_NOT_FOUND, RECOVERY_ERROR
	};

	private SAPControlHelper helper = new SAPControlHelper();

	protected StartDatabaseRecovery() {
	}

	/**
	 * Reads SIDADM_ID and SIDADM_PASSWORD for the OS user and builds the URL, backup name and
	 * location from the same map.
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.systemUser = OperatingSystemUserFactory.getUser(
				new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
				PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
		this.wsdlUrl = new SAPControlWsdlUrl(parameters);
		this.backupName = new DatabaseBackupName(parameters);
		this.backupLocation = new DatabaseBackupLocation(parameters);
		this.doesDataBackupExist = new DoesDataBackupExist();
		doesDataBackupExist.setArguments(parameters);
	}

	@Override
	public void execute() {
		// Create SAPControl web service client
		LogFactory.writeLogEntry(this.getClass(), "Creating SAPControl web service client.");
		SAPControlPortType port = helper.getPort(this.wsdlUrl.getURL(), this.systemUser.getName().get(),
				this.systemUser.getPassword().get());

		//check if backup exist
		boolean backupExists = doesDataBackupExist.doesDataBackupExist(port);
		// The check runs before anything is stopped, so a missing backup ends the run with the
		// database still up.
		if (backupExists == false) {

			String message = "A backup named '" + this.backupName.getValue() + "' does not exist at "
					+ this.backupLocation.getValue();
			LogFactory.writeLogEntry(this.getClass(), message);
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.BACKUP_DOES_NOT_EXIST.toString());
			resultWriter.append(message);
			return;
		}

		boolean onWindows = helper.onWindows(port);

		LogFactory.writeLogEntry(this.getClass(), "Getting HANA system environment.");

		String instanceDir = helper.getInstanceDirectory(port);

		// The recovery command path is built from the instance directory, so without it the run
		// aborts while the system is still running.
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
			// A timeout or interruption here returns with flag false, and no recovery is
			// attempted.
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
		String backupPath = this.backupLocation.getValue() + "/" + this.backupName.getValue();
		LogFactory.writeLogEntry(this.getClass(), "Starting recovery of HANA database at " + this.wsdlUrl.getURL().getHost() + ":"
				+ this.wsdlUrl.getURL().getPort() + " from files " + backupPath + "*");

		Holder<Integer> pid = new Holder<Integer>();
		Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
		Holder<Integer> exitcode = new Holder<Integer>();
		String command = "";
		// On Windows the SQL statement sits inside double quotes. Otherwise every space is escaped
		// with a backslash, so the shell passes the statement as one argument.
		if (onWindows) {
			command = instanceDir + "/HDBSettings.bat recoverSys.py --command=\"RECOVER DATA ALL USING FILE ('"
					+ backupPath + "') CLEAR LOG\" --wait";
		} else {
			command =  instanceDir + "/HDBSettings.sh recoverSys.py --command=RECOVER\\ DATA\\ ALL\\ USING\\ FILE\\ ('"+ backupPath + "')\\ CLEAR\\ LOG --wait";
		}
		// osExecute fills the three holders with the exit code, process id and output lines, and
		// names "recoverStart.trc" as the trace file.
		port.osExecute(command, 0, 0, "recoverStart.trc", exitcode, pid, lines);
		// For each line, only the first "rc" is examined, and at most five characters after it are
		// kept. For "rc = 1" that is " = 1", which trims to "= 1" and yields 1. A later matching
		// line overwrites an earlier one, and the kept characters leave at most four after "=", so
		// the parse cannot overflow an int.
		int rc = 0;
		for (String line : lines.value.getItem()) {				
			int rcIndex = line.indexOf("rc");
			if(rcIndex >= 0)	{
				if (line.length() > rcIndex + 2) {
					String result = line.substring(rcIndex + 2, Math.min(line.length(), rcIndex + 7));
					result = result.trim();					
					if(result.startsWith("="))	{
						result = result.substring(1);
						result = result.trim();	
						if(isInteger(result))	{
							rc = new Integer(result); 
						}
					}
				}								
			}
		}
		// The null check comes first so the unboxing comparison cannot fail. Success needs both
		// exit code 0 and a parsed rc of 0.
		if (exitcode.value != null && exitcode.value == 0 && rc == 0) {
		
			// Start database
			LogFactory.writeLogEntry(this.getClass(),
					"Starting HANA instance at " + this.wsdlUrl.getURL().getHost() + ":" + this.wsdlUrl.getURL().getPort());
			try {
				helper.startSystem(port, STARTUP_TIMEOUT);
			} catch (TimeoutException e) {
				LogFactory.writeLogEntry(this.getClass(), e.getMessage());
				// The flag is true because recovery already finished; TIMEOUT_STARTUP tells the
				// caller that only the restart wait failed.
				resultWriter.append(String.valueOf(true));
				resultWriter.append(Status.TIMEOUT_STARTUP.toString());
				resultWriter.append(e.getMessage());
				return;
			} catch (InterruptedException e) {
				// Restores the thread's interrupt status before reporting, so callers further up
				// can still see it.
				Thread.currentThread().interrupt();
				String message = "The current thread was interrpted while waiting for the database to start up.";
				LogFactory.writeLogEntry(this.getClass(), message);
				resultWriter.append(String.valueOf(true));
				resultWriter.append(Status.TIMEOUT_STARTUP.toString());
				resultWriter.append(message);
				return;
			}
			resultWriter.append(String.valueOf(true));
			resultWriter.append(Status.SUCCESS.toString());
			LogFactory.writeLogEntry(this.getClass(), "Database recovery was successful.");
		} else {
			// On failure the message carries the parsed rc, and every raw output line follows it
			// in the result file.
			LogFactory.writeLogEntry(this.getClass(), "Recovery failed (rc = " + rc + ").");
			resultWriter.append(String.valueOf(false));
			resultWriter.append(Status.RECOVERY_ERROR.toString());
			resultWriter.append("Error triggering recovery (RC=" + rc + ").");
			for (String line : lines.value.getItem()) {
				resultWriter.append(line);
			}
		}
	}
	/**
	 * Accepts an optional leading minus followed by digits only: "" and "-" are false, "-12" and
	 * "07" are true. Character.isDigit also admits non-ASCII digits.
	 */
	private boolean isInteger(String string) {
		if (string.isEmpty()) return false;
		    for (int i = 0; i < string.length(); i++) {
		        if (i == 0 && string.charAt(i) == '-') {
		            if (string.length() == 1) return false;
		            else continue;
		        }
		        if (!Character.isDigit(string.charAt(i))) return false;
		    }
		    return true;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
