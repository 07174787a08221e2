package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.instance.Hostname;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to update the installation.ini file
 * 
 */
public class InstallationIni {

	private File file;
	private Hostname hostName;

	public InstallationIni(String absolutePath) {
		this.file = new File(absolutePath);	
	}

	public void setHostName(Hostname hostname) {
		this.hostName = hostname;
	}

	/**
	 * Add or updates the entry 'Hostname' of '[installation_ini]' section
	 * 
	 * @throws IOException
	 */
	public void updateFile() throws IOException {

		List<String> content = new ArrayList<String>();

		if(file.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(file));

			String line = reader.readLine();
			while(null != line) {			
				content.add(line);
				line = reader.readLine();
			}

			reader.close();

			// An existing file without a Hostname entry gets an empty one in the '[installation_ini]'
			// section, so the loop below fills in the host.
			boolean hasHostname = false;
			for(String existing : content) {
				if(existing.startsWith("Hostname=")) {
					hasHostname = true;
				}
			}
			if(!hasHostname) {
				int sectionIndex = content.indexOf("[installation_ini]");
				if(sectionIndex < 0) {
					content.add("");
					content.add("[installation_ini]");
					content.add("Hostname=");
				} else {
					content.add(sectionIndex + 1, "Hostname=");
				}
			}
		} else {			
			// A new file gets a blank line, the section header and an empty Hostname entry, so the
			// loop below fills in the host.
			content = Arrays.asList( "", "[installation_ini]", "Hostname=");
		}

		// This truncates the file, which is only safe because the content has already been read.
		PrintWriter pW = new PrintWriter(file);
		for(String line : content) {
			// Every line starting with Hostname= is replaced, in any section. setHostName must have
			// been called first.
			if(line.startsWith("Hostname=")) {
				pW.println("Hostname=" + hostName.get());
			} else {
				pW.println(line);
			}
		}

		pW.flush();
		pW.close();

	}


}
