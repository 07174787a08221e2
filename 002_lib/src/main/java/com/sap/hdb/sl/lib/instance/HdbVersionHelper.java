/*
 * Classifies a parsed version by its major version and revision only; minor version and the later
 * fields are ignored.
 */
package com.sap.hdb.sl.lib.instance;

public class HdbVersionHelper {
	public static boolean isHana2SP04(HdbVersion version) {
		int major = version.getMajorVersion();
		int revision = version.getRevision();
		// Example: major 2 with revision 45 matches; revision 50, or any major other than 2, does
		// not.
		if(major == 2 && revision >= 40 && revision < 50) {
			return true;
		}
		return false;
	}
	
	public static boolean isBeforeHANA2SP04(HdbVersion version) {
		int major = version.getMajorVersion();
		int revision = version.getRevision();
		// Any major below 2 counts as before and any above 2 as not; for major 2 the revision
		// alone decides, so revision 40 is not before.
		if(major > 2) {
			return false;
		} else if(major < 2) {
			return true;
		} else {
			if(revision < 40) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isBeforeHANA2SP03(HdbVersion version) {
		int major = version.getMajorVersion();
		int revision = version.getRevision();
		if(major > 2) {
			return false;
		} else if(major < 2) {
			return true;
		} else {
			if(revision < 30) {
				return true;
			}
		}
		return false;
	}
}
