package com.sap.hdb.sl.lib.logging;

import java.util.Date;

/**
 * Immutable after construction. The timestamp is taken when the event is created.
 */
class LogEventImpl implements LogEvent {

  /**
   * Message of the log event.
   */
  private String message = null;
  private Date timeStamp = null;
  private String className = null;

  /**
   * Creates a new log event with the message specified.
   *
   * @param message
   *          text of the log event
   */
  public LogEventImpl(String message) {
    this.message = message;
    this.timeStamp = new Date();
    // Without a class argument, the event is attributed to LogEventImpl itself.
    this.className = this.getClass().getName();
  }

  /**
   * Despite the parameter name, a Class is expected, and its fully qualified name is stored.
   */
  public LogEventImpl(String message, Class<?> className) {
    this.message = message;
    this.timeStamp = new Date();
    this.className = className.getName();
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.sl.lib.logging.LogEvent#getMessage()
   */
  @Override
  public String getMessage() {
    return this.message;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.sl.lib.logging.LogEvent#getTimestamp()
   */
  @Override
  public Date getTimestamp() {
    return this.timeStamp;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.sl.lib.logging.LogEvent#getClassName()
   */
  @Override
  public String getClassName() {
    return this.className;
  }

}
