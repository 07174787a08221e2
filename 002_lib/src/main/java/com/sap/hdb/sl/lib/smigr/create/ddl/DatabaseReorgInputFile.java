/*
 * Picks the row-estimate file in a directory, preferring ESTIMATED_ROW_COUNT.TXT over
 * HDB_ESTIMATES.TXT, and records at construction whether either one was found.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;

public class DatabaseReorgInputFile {

	private File directory = null;
	private File file = null;
	private boolean fileExists = false;
	
	protected DatabaseReorgInputFile(File directory) {
		
		if (null == directory || (!directory.isDirectory())) {
			throw new HdbException(directory + " must be an existing directory!");
		}
		this.directory = directory;		
		
		File file = new File(this.directory, "ESTIMATED_ROW_COUNT.TXT");
		if (file.exists()) {
			this.file = file;
			this.fileExists = true;			
		}
		else {
			file = new File(this.directory, "HDB_ESTIMATES.TXT");
			if (file.exists()) {
				this.file = file;
				this.fileExists = true;		
			}
			else {
				// When neither file exists, get() still returns the ESTIMATED_ROW_COUNT.TXT path,
				// so callers must check exists() rather than the returned file.
				this.file = new File(this.directory, "ESTIMATED_ROW_COUNT.TXT");
			}
		}
		
	}
	
	public boolean exists() {
		return this.fileExists;
	}
	
	public File get() {
		return this.file;
	}
	
}
