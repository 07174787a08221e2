/*
 * Pairs a SQL file with its base name, which is the text before the first dot.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;

public class SqlFileName {

	private File file = null;	
	private String name = null; 
		
	protected SqlFileName(File file) {
		if (null == file) {
			throw new HdbException(file + " Parameter file must not be null!");
		}
		this.file = file;		
		// For example, "EXPORT_1.SQL" gives "EXPORT_1" and "a.b.SQL" gives "a".
		this.name = file.getName().split("\\.")[0];
	}	
	
	public String get() {
		return name;
	}
	
	public File getFile() {
		return file;
	}

}
