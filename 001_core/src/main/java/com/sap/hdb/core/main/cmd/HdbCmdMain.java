package com.sap.hdb.core.main.cmd;

import com.sap.hdb.core.exceptions.HdbException;
import com.sap.hdb.core.main.log.OutWriter;
import com.sap.hdb.core.manifest.HdbCoreManifest;
import com.sap.hdb.core.manifest.HdbCoreVersion;
import com.sap.hdb.core.manifest.HdbManifest;
import com.sap.hdb.sl.lib.HdbSlLib;
import com.sap.hdb.sl.lib.HdbSlLibFactory;
import com.sap.hdb.sl.lib.logging.LogEvent;
import com.sap.hdb.sl.lib.logging.LogManager;
import com.sap.hdb.sl.lib.logging.LogWriter;
import com.sap.hdb.sl.lib.logging.LogWriterFile;
import com.sap.hdb.sl.lib.manifest.HdbSlLibVersion;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Starter class for HdbCmdAPI.<br><br>
 * The arguments are either passed on the command line:<br>
 * <code>java -cp ...jars... com.sap.hdb.core.main.cmd.HdbCmdMain &lt;arguments&gt;</code>
 * <br><br>
 * Or, if no arguments are given, read from stdin, one argument per line (Windows example):<br>
 * <code>type &lt;Path to arguments file&gt; | java -cp ...jars... com.sap.hdb.core.main.cmd.HdbCmdMain</code>
 * <br><br>
 * 
 */
public class HdbCmdMain {
  /** this class provides a method for writing strings to the log file */
  private OutWriter cmdWriter = null;
  /** image of SL library. Provides functionality like writing to the log file. */
  private HdbSlLib hdbSlLib = null;
  /** Instance of log manager. */
  private LogManager logManager = null;
  /** This writer writes data to the file HdbCmdOut.log */
  private LogWriter logFileWriter = null;
  /** This writer writes data to stderr (System.err) */
  private LogWriter stderrWriter = null;
  /** Arguments passed to cmd line */
  private String[] args = null;

  /**
   * Starter of command line tool.
   * 
   * Arguments are passed to the SL library, which selects the <code>CmdClazz</code> to execute.
   * 
   * @param args
   */
  public static void main(String[] args) throws IOException {
    // With no command-line arguments, stdin is read to end of stream and each line becomes one
    // argument. The process blocks until stdin is closed.
    if(args.length == 0) {
      // No arguments are specified
      // The tool will wait for the arguments over stdin
      byte[] buffer = new byte[80];
      ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
      String lineSep = System.getProperty("line.separator");
      while(true) {
        int read = System.in.read(buffer, 0, 80);
        if(read == -1) {
          // End of stream
          break;
        }
        inputBytes.write(buffer, 0, read);
      }
      String input = inputBytes.toString("UTF-8");
      // Splits on the platform line separator, so on Windows "a\r\nb" gives {"a","b"}.
      // String.split drops trailing empty strings, so a final newline adds no argument, but empty
      // input still yields one empty argument.
      args = input.split(lineSep);
    }
    // Only HdbException is mapped to exit code 1. execute() wraps every Exception in one, so any
    // failure there ends the process with 1.
    try {
      HdbCmdMain cmd = new HdbCmdMain(args);
      cmd.execute();
    } catch(HdbException e) {
      System.exit(1);
    }
  }

  /**
   * Creates a new instance of HDB Cmd tool.
   * 
   * @param args arguments for command line tool
   * @throws HdbException
   */
  public HdbCmdMain(String[] args) throws HdbException {
    // The file writer is registered here so it is in place before execute() writes its first
    // entry. The stderr writer is kept but not registered; writeError attaches it only briefly.
    this.args = args;
    hdbSlLib = HdbSlLibFactory.getInstance();
    logFileWriter = getLogWriterImplementation();
    stderrWriter = getStderrWriterImplementation();
    logManager = hdbSlLib.getLogManager();
    logManager.addLogWriter(logFileWriter);
  }

  /**
   * Executes the <code>HdbCmdClazz</code> specified by the arguments passed with the contructor
   * 
   * @throws HdbException
   */
  public void execute() throws HdbException {
    try {
      writeStartEntry();
      CmdClazzRunner cmdClazzRunner = hdbSlLib.getCmdClazzRunner(args);
      CmdClazz cmdClazz = cmdClazzRunner.getCmdClazz();
      writeNameOfCmdClazz(cmdClazz);
      cmdClazz.execute();
      writeEndOfSection(cmdClazz);
    } catch(Exception e) {
      // Only an exception with a message is logged and echoed to stderr. The rethrown HdbException
      // carries just that message, not the cause. An exception without a message is wrapped as the
      // cause and is not logged here.
      if(null != e.getMessage()) {
        writeError(e);
        throw new HdbException(e.getMessage());
      }
      throw new HdbException(e);
    } finally {
      // Runs on success and on failure, so connections are closed and every section ends with a
      // separator line.
      if(null != hdbSlLib) {
        hdbSlLib.closeJdbcConnections();
      }
      writeSectionSeparator();
    }
  }

  /**
   * Writes a separator to the log file
   */
  private void writeSectionSeparator() {
    logManager.writeLogEntry(getClass(), "*************************************************************");
  }

  /**
   * Write an error message to stderr and the log file.
   * 
   * @param e Exception including the error message and the stack trace
   */
  private void writeError(Exception e) {
    logManager.writeLogEntry(getClass(), "Error during execution of HdbCmdClazz section!");

    // Attached for the message line only, so the console gets one line while the stack trace goes
    // to the log file alone.
    logManager.addLogWriter(stderrWriter);

    // Write error message to stderr and to the log file
    logManager.writeLogEntry(getClass(), e.getMessage());
    // Remove stderr from log consumer
    // This will prevent huge traces in the console
    logManager.removeLogWriter(stderrWriter);

    StackTraceElement[] stackTrace = e.getStackTrace();
    for(int i = 0; i < stackTrace.length; i++) {
      logManager.writeLogEntry(getClass(), stackTrace[i].toString());
    }
  }

  /**
   * Writes a log message which specifies the end of the section
   * 
   * @param cmdClazz pointer to SL CmdClazz
   */
  private void writeEndOfSection(CmdClazz cmdClazz) {
    logManager.writeLogEntry(getClass(), "End of HdbCmdClazz section: " + cmdClazz.getClass());
  }

  /**
   * Writes a log message which specifies the name of the SL CmdClazz class
   * 
   * @param cmdClazz pointer to SL CmdClazz
   */
  private void writeNameOfCmdClazz(CmdClazz cmdClazz) {
    logManager.writeLogEntry(getClass(), "Name of HdbCmdClazz: " + cmdClazz.getClass());
  }

  /**
   * Writes the first log message to log file to indicate the start of a command section
   */
  private void writeStartEntry() {
    // new HdbCoreManifest() throws HdbException when this class is not loaded from a jar, so the
    // run then fails before any CmdClazz is chosen. Missing attributes appear as empty fields.
    logManager.writeLogEntry(getClass(), "Start new command section");

    // Log entry: HDB Core version

    // Load Core manifest
    HdbManifest hdbManifest = new HdbCoreManifest();
    HdbCoreVersion hdbCoreVersion = new HdbCoreVersion(hdbManifest);
    String hdbCoreChangeList = hdbCoreVersion.getChangelist();
    String hdbCoreApiVersion = hdbCoreVersion.getApiVersion();
    String hdbCoreRelease = hdbCoreVersion.getRelease();
    logManager.writeLogEntry(
        getClass(),
        "Version of com.sap.hdb.core.jar | Changelist: " + hdbCoreChangeList + " | Release: " + hdbCoreRelease
            + " | API-Version: " + hdbCoreApiVersion);

    // Log entry: HDB SL library version
    HdbSlLibVersion hdbSlLibVersion = hdbSlLib.getVersion();
    String hdbSlLibChangeList = hdbSlLibVersion.getChangelist();
    String hdbSlLibApiVersion = hdbSlLibVersion.getApiVersion();
    String hdbSlLibRelease = hdbSlLibVersion.getRelease();
    logManager.writeLogEntry(
        getClass(),
        "Version of com.sap.hdb.sl.lib.jar | Changelist: " + hdbSlLibChangeList + " | Release: " + hdbSlLibRelease
            + " | API-Version: " + hdbSlLibApiVersion);
  }

  /**
   * Creates LogWriter implementation which is using file of HdbCmdOut.log for writing
   * 
   * @return LogWriter implementation
   */
  private LogWriter getLogWriterImplementation() {
    // Relative name, resolved against the working directory. OutWriter keeps the file from its
    // first call, so a different name passed later is ignored.
    final File fileName = new File("HdbCmdOut.log");
    cmdWriter = OutWriter.getInstance(fileName);
    LogWriterFile cmdLogger = new LogWriterFile() {
      public void append(LogEvent event) {
        cmdWriter.writeToFile(event.getTimestamp() + " | " + event.getClassName() + " | " + event.getMessage());
      }

      public File getLogFile() {
        return new File(fileName.getAbsolutePath());
      }
    };
    return cmdLogger;
  }

  /**
   * Creates a LogWriter implementation for writing to stderr.
   * 
   * @return LogWriter implementation
   */
  private LogWriter getStderrWriterImplementation() {
    LogWriter stderrLogger = new LogWriter() {
      public void append(LogEvent event) {
        System.err.println(event.getTimestamp() + " | " + event.getClassName() + " | " + event.getMessage());
      }
    };
    return stderrLogger;
  }
}
