/*
 * Unchecked exception for these tools; the command-line starter ends the process with exit status
 * 1 when it catches one.
 */
package com.sap.hdb.core.exceptions;

/**
 * Special Exception for HDB tools
 * 
 */
public class HdbException extends RuntimeException {

  private static final long serialVersionUID = 8121407644335931930L;

  public HdbException() {
    super();
  }

  public HdbException(String message) {
    super(message);
  }
  
  /**
   * Carries only the cause; the starter uses this when the failure has no message.
   */
  public HdbException(Throwable cause) {
    super(cause);
  }

  public HdbException(String message, Throwable cause) {
    super(message, cause);
  }

}
