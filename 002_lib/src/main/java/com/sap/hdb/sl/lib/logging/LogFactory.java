/*
 * Static entry points to the process-wide log manager. Each method fetches the LogManagerImpl
 * singleton and delegates, so the first call of any of them creates the manager and its file
 * writer.
 */
package com.sap.hdb.sl.lib.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class LogFactory {

  /**
   * Returns the singleton instance of the class;
   *
   * @return singleton instance
   */
  public static LogManager getLogManager() {
    return LogManagerImpl.getInstance();
  }

  public static void writeLogEntry(Class className, String message) {
    LogManager logger = LogManagerImpl.getInstance();
    logger.writeLogEntry(className, message);
  }

  public static void writeLogEntry(Class className, String message, boolean stdout) {
    LogManager logger = LogManagerImpl.getInstance();
    logger.writeLogEntry(className, message, stdout);
  }

  public static void writeLogExceptionEntry(Class className, String result, String message) {
    StringBuilder exceptionMessage = new StringBuilder();
    // Result "FAILED" and message "x" give "HDBSLLIB Exception: [FAILED] x", logged without stdout
    // output.
    exceptionMessage.append("HDBSLLIB Exception: [");
    exceptionMessage.append(result);
    exceptionMessage.append("] ");
    exceptionMessage.append(message);
    writeLogEntry(className, exceptionMessage.toString());
  }

  public static ArrayList<File> getLogWriterFiles() {
    ArrayList<File> files = new ArrayList<File>();
    LogManager logger = LogManagerImpl.getInstance();
    ArrayList<LogWriterFile> writers = logger.getLogWriterFile();
    Iterator<LogWriterFile> iterator = writers.iterator();
    while (iterator.hasNext()) {
      LogWriterFile writer = iterator.next();
      // A LogFileWriter that fell back to stdout has no file, so the list can contain null.
      files.add(writer.getLogFile());
    }
    return files;
  }

}
