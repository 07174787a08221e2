/*
 * Unchecked exception used across the library to wrap lower-level failures or carry a message,
 * with predicates that classify a failure by searching its message text for fixed substrings. Each
 * test calls getMessage() directly, so they are only meant for instances built with a non-null
 * message.
 */
package com.sap.hdb.sl.lib.exceptions;

import com.sap.hdb.sl.lib.logging.LogFactory;

public class HdbException extends RuntimeException {
	private static final long serialVersionUID = 8121407644335931930L;

	public static String LICENSE_EXPIRED = "LICENSE_EXPIRED";

	public static int INVALID_TABLE_NAME = 259;

	public HdbException() {
		super();
	}

	public HdbException(String message) {
		super(message);
	}

	public HdbException(Throwable cause) {
		super(cause);
	}

	public HdbException(String message, Throwable cause) {
		super(message, cause);
	}

	public boolean testDatabaseNotExists() {
		boolean test = false;
		String message = this.getMessage();
		// True only when the bracketed code, the word database and one of the two phrases all
		// appear together.
		if (message.contains("[2]") && message.contains("database")
				&& (message.contains("does not exist") || message.contains("not connected"))) {
			test = true;
		}
		return test;
	}

	public boolean testConnectionRefused() {
		return this.getMessage().contains("-813");
	}

	public boolean testInvalidUsernameOrPassword() {
		return this.getMessage().contains("invalid username or password")
				|| this.getMessage().contains("authentication failed");
	}

	public boolean testSQLNonTransientConnectionException() {
		// Either phrase counts, and a match is logged with a hint before returning, so this test
		// has a logging side effect.
		boolean receiveFailed = this.getMessage().contains("Data receive failed")
				|| this.getMessage().contains("SQLNonTransientConnectionException");
		if (receiveFailed)
			LogFactory.writeLogEntry(this.getClass(), getMessage() + " received. Try with multiple-container system.");
		return receiveFailed;
	}
	
	public boolean testLicenseExpired(){
		// Both the bracketed code and the license phrase must appear; either one alone is not
		// enough.
		return this.getMessage().contains("[437]") && this.getMessage().contains("only commands for license handling are allowed in current state");
	}

	public boolean testInvalidSystemId() {
		return getMessage().contains("System ID is not allowed")
				|| getMessage().contains("System ID  has to be 3 characters long");
	}

	public boolean testInsufficientPrivilege() {
		return getMessage().contains("[258]") && getMessage().contains("insufficient privilege");
	}

	public boolean testConnectionReset() {
		return getMessage().contains("error 104");
	}

}
