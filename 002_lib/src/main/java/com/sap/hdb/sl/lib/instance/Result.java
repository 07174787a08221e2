package com.sap.hdb.sl.lib.instance;

/**
 * Outcome of a name check: valid or not, with a message that tells why.
 */
class Result {

	private final boolean valid;
	private final String message;

	Result(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	boolean isValid() {
		return valid;
	}

	String getMessage() {
		return message;
	}
}
