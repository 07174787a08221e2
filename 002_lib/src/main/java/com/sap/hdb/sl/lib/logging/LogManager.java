package com.sap.hdb.sl.lib.logging;

import java.util.ArrayList;

public interface LogManager {

  /**
   * The writer receives every entry logged after it is added.
   */
  public void addLogWriter(LogWriter logWriterImpl);

  public void removeLogWriter(LogWriter logWriterImpl);

  /**
   * Sets up a log entry with logging masked passwords values.
   *
   * The message will not be written to stdout.
   *
   * @param message
   *          text for the log entry
   */
  public void writeLogEntry(Class<?> className, String message);

  /**
   * Sets up a log entry with masking passwords values.
   *
   * Optionally the message can be directly written to stdout.
   *
   * @param message
   *          text for the log entry
   * @param writeToStdout
   *          flag for stdout printing
   */
  public void writeLogEntry(Class<?> className, String message, boolean writeToStdout);

  /**
   * Only registered writers that also implement LogWriterFile.
   */
  public ArrayList<LogWriterFile> getLogWriterFile();

}
