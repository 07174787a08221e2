/*
 * Accepts only names ending in ".SQL", case-sensitively, so ".sql" fails.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import java.io.File;
import java.io.FileFilter;

class SqlFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.getName().endsWith(".SQL");
	}
}
