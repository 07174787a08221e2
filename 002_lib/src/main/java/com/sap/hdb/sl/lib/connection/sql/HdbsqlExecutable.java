package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HdbsqlExecutable {
	
	private File hdbsql = null;
	private OsToolBox os = OsToolboxFactory.getToolbox();
	
	/**
	 * If hdbsqlPath denotes a file then it is used directly. If hdbsqlPath is a directory then the hdbsql file is searched inside.
	 * If it is <code>null</code> then this class tries to find the hdbsql command in the standard search path.
	 * @param hdbsqlPath
	 */
	public HdbsqlExecutable(String hdbsqlPath) {	
		// Without a path only the bare name is used, so the operating system's search path decides
		// which executable runs.
		if (null == hdbsqlPath) {
			if (os.onUnix()) {
				hdbsql = new File("hdbsql");
			} else {
				hdbsql = new File("hdbsql.exe");
			}
		}
		else {
			File hdbsqlFile = new File(hdbsqlPath);
			// A directory gets the platform-specific file name appended; any other path, even a
			// missing one, is taken as the executable itself.
			if (hdbsqlFile.isDirectory()) {
				if (os.onUnix()) {
					hdbsql = new File(hdbsqlFile, "hdbsql");
				} else {
					hdbsql = new File(hdbsqlFile, "hdbsql.exe");
				}
			}
			else {
				hdbsql = hdbsqlFile;
			}
		}
	}
	
	public HdbsqlExecutable() {
		this(null);
	}
	
	public URL getUrl() throws MalformedURLException {
		URI uri = hdbsql.toURI();
		LogFactory.writeLogEntry(getClass(), "URI: " + uri.toString());
		return uri.toURL();
	}
	
	public File get() {
		return hdbsql;
	}
	
	@Override
	public String toString() {
		return hdbsql.toString();
	}		
}
