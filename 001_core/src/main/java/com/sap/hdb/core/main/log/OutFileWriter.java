package com.sap.hdb.core.main.log;

import java.io.PrintWriter;

/**
 * This class is used to write lines to the given PrintWriter, flushing after each line
 * 
 */
public class OutFileWriter {
  private PrintWriter out = null;

  protected OutFileWriter(PrintWriter printWriter) {
    out = printWriter;
  }

  /**
   * Flushing each line keeps the log complete even when the process ends through System.exit.
   */
  protected void writeLogEvent(String line) {
    out.println(line);
    out.flush();
  }
}
