/*
 * Locates HDB_TABLE_CLASSIFICATION.TXT inside a given directory and records whether it exists only
 * once, at construction, so exists() does not reflect later creation or deletion of the file.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;

public class DatabaseReorgClassificationFile {

	private File directory = null;
	private File file = null;
	private boolean fileExists = false;
	
	protected DatabaseReorgClassificationFile(File directory) {
		
		// A null or non-directory argument is rejected with HdbException.
		if (null == directory || (!directory.isDirectory())) {
			throw new HdbException(directory + " must be an existing directory!");
		}
		this.directory = directory;		
		this.file = new File(this.directory, "HDB_TABLE_CLASSIFICATION.TXT");
		
		if (null != this.file && this.file.exists()) {
			fileExists = true;
		}
		
	}
	
	public boolean exists() {
		return fileExists;
	}
	
	public File get() {
		return this.file;
	}
	
}
