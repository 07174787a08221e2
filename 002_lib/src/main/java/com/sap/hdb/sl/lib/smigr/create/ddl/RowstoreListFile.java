/*
 * Wraps a file by its absolute path, so relative names resolve against the working directory.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import java.io.File;

public class RowstoreListFile extends File {

	private static final long serialVersionUID = 4342860070050913652L;

	public RowstoreListFile(File fileName) {
		super(fileName.getAbsolutePath());
	}

}
