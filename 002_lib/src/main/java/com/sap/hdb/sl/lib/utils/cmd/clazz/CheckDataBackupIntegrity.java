/*
 * Verifies a database data backup by having SAPControl run hdbbackupdiag on the database host,
 * then writes "true" or "false" and a message to the result writer. setArguments must run first to
 * build the OS user, WSDL URL, backup name and backup location, and setResultFileWriter must be
 * called before execute. execute calls the no-argument check, which opens a SAPControl port with
 * the OS user's credentials and passes it to the port-based check. That method builds and runs the
 * command and keeps the last output line in lastError, which execute quotes in its failure
 * message. An HdbException raised during the check becomes a "false" result carrying the exception
 * message.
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
 * This command-line class checks the integrity of a data backup by using hdbbackupdiag via SAPControl call.
 *
 */
public class CheckDataBackupIntegrity implements CmdClazz {

  /**
   * The OS user's name and password authenticate the SAPControl port that runs the check.
   */
  private OperatingSystemUser systemUser;
  private SAPControlWsdlUrl wsdlUrl;
  private DatabaseBackupName backupName;
  private DatabaseBackupLocation backupLocation;
  private ResultFileWriter resultWriter;
  private SAPControlHelper helper = new SAPControlHelper();
  /**
   * Holds the last output line of a failed hdbbackupdiag run. It keeps its default text when the
   * check passes or prints nothing, and only execute reads it.
   */
  private String lastError = new String("No errors found.");

  protected CheckDataBackupIntegrity() {
  }

  @Override
  public void setArguments(CmdClazzParameterMap parameters) {
    // Builds the OS user from the values of the SIDADM_ID and SIDADM_PASSWORD parameters.
    this.systemUser = OperatingSystemUserFactory.getUser(new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
        PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
    // The URL, backup name and backup location are each read from the same parameter map by their
    // own constructors.
    this.wsdlUrl = new SAPControlWsdlUrl(parameters);
    this.backupName = new DatabaseBackupName(parameters);
    this.backupLocation = new DatabaseBackupLocation(parameters);
  }

  /**
   * Checks the integrity of the data backup with given SAPControlPortType object by running hdbbackupdiag.
   * Returns true if hdbbackupdiag exits with code 0, otherwise logs its output and returns false.
   */
  public boolean checkDataBackupIntegrity(SAPControlPortType port) {
      Holder<Integer> pid = new Holder<Integer>();
      Holder<ArrayOfString> lines = new Holder<ArrayOfString>();
      Holder<Integer> exitcode = new Holder<Integer>();
      
      // The instance directory and the OS check both come from the port, so the command path
      // matches the remote host, not the local one.
      String instanceDir = helper.getInstanceDirectory(port);
      boolean onWindows = helper.onWindows(port);
  
      String command;
      // The Windows command leaves out the -v --check flags, but both branches pass the directory
      // with -d and the backup name with -b. Example: instanceDir "/hana/ABC", location "/bk" and
      // name "FULL" give "/hana/ABC/exe/hdbbackupdiag -v --check -d /bk -b FULL" on other systems.
      if (onWindows) {
          command = instanceDir + "/exe/hdbbackupdiag -d " + this.backupLocation.getValue() + " -b " + this.backupName.getValue();
      } else {
          command = instanceDir + "/exe/hdbbackupdiag -v --check -d " + this.backupLocation.getValue() + " -b " + this.backupName.getValue();
      }
      
      // osExecute fills the exit code, process id and output line holders, and the trace output
      // goes to checkBackupIntegrity.trc.
      port.osExecute(command, 0, 0, "checkBackupIntegrity.trc", exitcode, pid, lines);
      
      // A null exit code counts as a failure, the same as a nonzero one.
      if (((exitcode.value != null) && (exitcode.value.intValue() == 0))) {
        LogFactory.writeLogEntry(this.getClass(), "Backup verification succeed!");
          return true;
      } else {
        LogFactory.writeLogEntry(this.getClass(), "Backup verification failed!");
          // Each output line is logged and overwrites lastError, so lastError ends up holding the
          // final line. If there is no output, lastError keeps its earlier value.
          if (lines.value != null)
          for (String line : lines.value.getItem()) {
            LogFactory.writeLogEntry(this.getClass(), line);
            this.lastError = line;
          }
          return false;
      }
  }
  
  /**
   * Checks the integrity of the data backup using hdbbackupdiag on a SAPControl port opened with the configured
   * WSDL URL and operating system user.
   */
  public boolean checkDataBackupIntegrity() {
    // Opens a new port on every call; setArguments must have run first, or these fields are null.
    SAPControlPortType port = helper.getPort (wsdlUrl.getURL(),
        systemUser.getName().get(), systemUser.getPassword().get());
    return checkDataBackupIntegrity(port);
  }
  
  @Override
  public void execute() {
    boolean valid;
      try {
          valid = checkDataBackupIntegrity();
          // The first appended line is "true" or "false"; a second explanatory line follows only
          // on failure or on an exception.
          resultWriter.append(String.valueOf(valid));
          if (!valid) {
            resultWriter.append("The backup named '" + this.backupName.getValue() + "' "
                + "found at " + this.backupLocation.getValue() + " is not valid. "
                + "Last logged error [" + lastError + "] "
                + "For more information, check HdbCmdOut.log.");
          }
      } catch (HdbException ex) {
        // Only HdbException is caught here; other runtime exceptions propagate to the caller.
        resultWriter.append(String.valueOf(false));
        resultWriter.append("An error occurred while determinig the validity data backup location: "
            + ex.getMessage());
      }
  }

  @Override
  public void setResultFileWriter(ResultFileWriter writer) {
    // Must be set before execute, which appends to this writer without checking for null.
    this.resultWriter = writer;
  }
}
