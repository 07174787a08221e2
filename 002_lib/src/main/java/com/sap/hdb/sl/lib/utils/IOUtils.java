package com.sap.hdb.sl.lib.utils;

/**
 * Helpers for closing resources.
 */
public class IOUtils {

	private IOUtils() {
		// don't instantiate
	}

	/**
	 * Closes the resource and ignores any failure. A null resource is skipped.
	 */
	public static void closeQuietly(AutoCloseable closeable) {
		if (null == closeable) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			// ignored
		}
	}
}
