package com.sap.hdb.sl.lib.du;

import java.math.BigInteger;

/**
 * Version of a delivery unit or plugin: the version, its support package (SP) and its patch level.
 * The version may have several dot-separated parts ("2", "2.00"). Parts are compared as numbers
 * when both are numeric, so leading zeros do not count and "2" equals "2.0"; a missing or empty
 * part counts as 0. Other parts are compared as text.
 */
public class DUVersion {

	private final String[] version;
	private final String sp;
	private final String patch;

	public DUVersion(String version, String sp, String patch) {
		this.version = (null == version ? "" : version.trim()).split("\\.");
		this.sp = null == sp ? "" : sp.trim();
		this.patch = null == patch ? "" : patch.trim();
	}

	/**
	 * Version first, then SP, then patch level decide. For example 2 SP 1 patch 0 is bigger than
	 * 2 SP 0 patch 9, and equal versions count as bigger or equal.
	 */
	public boolean isVersionBiggerOrEqual(DUVersion other) {
		int length = Math.max(version.length, other.version.length);
		for (int i = 0; i < length; i++) {
			int result = compareParts(i < version.length ? version[i] : "", i < other.version.length ? other.version[i] : "");
			if (result != 0) {
				return result > 0;
			}
		}
		int result = compareParts(sp, other.sp);
		if (result != 0) {
			return result > 0;
		}
		return compareParts(patch, other.patch) >= 0;
	}

	private static int compareParts(String part, String otherPart) {
		String a = part.isEmpty() ? "0" : part;
		String b = otherPart.isEmpty() ? "0" : otherPart;
		if (a.matches("[0-9]+") && b.matches("[0-9]+")) {
			return new BigInteger(a).compareTo(new BigInteger(b));
		}
		return a.compareTo(b);
	}

	/**
	 * "version.sp.patch", for example "2.0.3".
	 */
	@Override
	public String toString() {
		return String.join(".", version) + "." + sp + "." + patch;
	}
}
