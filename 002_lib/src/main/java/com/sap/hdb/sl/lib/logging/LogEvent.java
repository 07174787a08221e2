package com.sap.hdb.sl.lib.logging;

import java.util.Date;

/**
 * One log entry as passed to every registered writer.
 */
public interface LogEvent {

  /**
   * @return the message of this log event.
   */
  public String getMessage();

  public Date getTimestamp();

  /**
   * Name of the class the entry is attributed to.
   */
  public String getClassName();

}
