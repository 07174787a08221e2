/*
 * Derives a changelist string from an HdbVersion's text.
 */
package com.sap.hdb.sl.lib.instance;

public class Changelist {

	HdbVersion version = null;
	
	protected Changelist(HdbVersion version) {
		this.version = version;
	}
	
	public String get() {
		String changelist = null;
		
		//get String from version (take chars after last . )
		String versionString = this.version.get();
		// Keeps the text after the last dot, so "1.2.3" gives "3"; with no dot, lastIndexOf is -1
		// and the whole string is kept.
		changelist = versionString.substring(versionString.lastIndexOf(".")+1, versionString.length());
		
		return changelist;
	}
	
}
