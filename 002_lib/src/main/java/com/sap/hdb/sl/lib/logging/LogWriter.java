package com.sap.hdb.sl.lib.logging;

/**
 * This is the interface for a log writer used by
 * the LogManager.
 */
public interface LogWriter {
  /**
   * Called once per entry, with passwords already masked.
   */
  public void append(LogEvent event);
}
