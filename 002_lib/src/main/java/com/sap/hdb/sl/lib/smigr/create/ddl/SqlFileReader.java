/*
 * Reads a whole text file into memory as a list of lines without line terminators, using
 * FileReader and therefore the platform default charset.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SqlFileReader {

    private File file = null;
	
	protected SqlFileReader(File sqlFile) {
		if (null == sqlFile) {
			throw new HdbException(sqlFile + " Parameter sqlFile must not be null!");
		}
		this.file = sqlFile;		
	}
	
	/**
	 * Each call reopens and rereads the file, so repeated calls see its current contents. A
	 * missing file raises FileNotFoundException.
	 */
	public List<String> getLines() throws IOException {
		List<String> lines = new ArrayList<String>();
		FileReader fReader = new FileReader(this.file);
		BufferedReader bfReader = new BufferedReader(fReader);
		String line = bfReader.readLine();
		while (line != null) {
			lines.add(line);
			line = bfReader.readLine();
		}
		bfReader.close();
		return lines;
	}		
	
	public File get() {
		return file;
	}	
	
}
