/*
 * Shares one writer that appends lines to a log file, or to stdout in UTF-8 if the file can't be
 * opened; OutFileWriter flushes each line.
 */
package com.sap.hdb.core.main.log;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class OutWriter {
  private OutFileWriter writer = null;

  private static OutWriter instance = null;

  /**
   * Only the first call's file is used; later calls return that same instance, whatever file they
   * pass.
   */
  public static OutWriter getInstance(File logFile) {
    if(instance == null) {
      instance = new OutWriter(logFile);
    }
    return instance;
  }

  private OutWriter(File logFile) {
    try {
      if(!logFile.exists()) {
        logFile.createNewFile();
      }
      // Append mode keeps the lines from earlier runs.
      FileWriter fw = new FileWriter(logFile, true);
      writer = new OutFileWriter(new PrintWriter(fw));
    } catch(Exception e) {
      // Write to stdout in case of error
      try {
        writer = new OutFileWriter(new PrintWriter(new OutputStreamWriter(System.out, "UTF-8")));
      } catch(UnsupportedEncodingException e1) {
        throw new RuntimeException(e1.getMessage());
      }
    }
  }

  public void writeToFile(String line) {
    writer.writeLogEvent(line);
  }

}
