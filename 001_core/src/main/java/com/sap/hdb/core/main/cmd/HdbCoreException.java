/*
 * Unchecked exception with the four usual RuntimeException constructors: none, message, cause, or
 * message with cause.
 */
package com.sap.hdb.core.main.cmd;

public class HdbCoreException extends RuntimeException {

  /**
   * A fixed serial version keeps serialized instances compatible.
   */
  private static final long serialVersionUID = 7213372443535677361L;

  public HdbCoreException() {
    super();
  }

  public HdbCoreException(String message) {
    super(message);
  }
  
  public HdbCoreException(Throwable cause) {
    super(cause);
  }

  public HdbCoreException(String message, Throwable cause) {
    super(message, cause);
  }

}
