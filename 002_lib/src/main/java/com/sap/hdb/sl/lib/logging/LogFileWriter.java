package com.sap.hdb.sl.lib.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes entries to a log file in the JVM temp directory, or to stdout if the file cannot be set
 * up.
 */
class LogFileWriter implements LogWriterFile {

  /**
   * Singleton instance of the class.
   */
  private static LogFileWriter INSTANCE = null;

  private PrintWriter writer = null;
  private File logFile = null;

  /**
   * Constructor of the log writer.
   */
  private LogFileWriter(PrintWriter writer) {
    this.writer = writer;
  }

  /**
   * Constructor of the log writer.
   */
  public LogFileWriter(PrintWriter writer, File logFile) {
    this(writer);
    this.logFile = logFile;
  }

  /**
   * Creates the instance of the <code>LogFileWriter</code> class.
   *
   * @return instance of the class
   */
  public static LogFileWriter getInstance() {
    // Each call deletes any existing file, starts it empty and replaces INSTANCE.
    try {
      // create or recreate a log file
      String logDir = System.getProperty("java.io.tmpdir");
      String filename = "HDB_SL_Logfile.log";
      File logFile = new File(logDir, filename);
      if (logFile.exists())
        logFile.delete();
      logFile.createNewFile();
      // Create print writer on the log file
      INSTANCE = new LogFileWriter(new PrintWriter(logFile), logFile);
    } catch (FileNotFoundException e) {
      // write to System.out
      INSTANCE = new LogFileWriter(new PrintWriter(getOutputStreamWriter()));
    } catch (IOException e) {
      // write to System.out
      INSTANCE = new LogFileWriter(new PrintWriter(getOutputStreamWriter()));
    } catch (Exception e) {
      // write to System.out
      INSTANCE = new LogFileWriter(new PrintWriter(getOutputStreamWriter()));
    }

    return INSTANCE;
  }

  private static OutputStreamWriter getOutputStreamWriter() {
    try {
      return new OutputStreamWriter(System.out, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  @Override
  public void append(LogEvent event) {
    // Line format: timestamp | class name | message. It is flushed after each entry so the file is
    // current if the process ends.
    this.writer.println(event.getTimestamp().toString() + " | " + event.getClassName() + " | " + event.getMessage());
    this.writer.flush();
  }

  @Override
  public File getLogFile() {
    return logFile;
  }

}
