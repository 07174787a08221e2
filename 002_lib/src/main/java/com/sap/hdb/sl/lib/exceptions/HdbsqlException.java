package com.sap.hdb.sl.lib.exceptions;

/**
 * Failure of an hdbsql run. The error code is the exit value of hdbsql, or the database error code
 * when the exit value is that code modulo 256.
 */
public class HdbsqlException extends HdbException {
	private static final long serialVersionUID = -2364094431524907710L;

	private final int errorCode;

	public HdbsqlException(int exitValue, String message) {
		super(message);
		this.errorCode = exitValue;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
