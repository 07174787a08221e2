package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * The JDBC driver jar of the database and the name of its driver class.
 */
public class JdbcDriver {

	private static final String DRIVER_JAR = "ngdbc.jar";
	private static final String DRIVER_CLASS = "com.sap.db.jdbc.Driver";

	private File jdbcDriver = null;

	/**
	 * Takes the jar from JDBC_PATH. A directory gets ngdbc.jar appended; any other path, even a
	 * missing one, is taken as the jar itself. Without JDBC_PATH ngdbc.jar in the working directory
	 * is used; when that file does not exist HdbClazzLoader loads the driver from the class path.
	 */
	public JdbcDriver(CmdClazzParameterMap parameters) {
		File jdbcPath = new File(DRIVER_JAR);
		if (parameters.containsKey(CmdClazzParameterName.JDBC_PATH)) {
			jdbcPath = new File(parameters.get(CmdClazzParameterName.JDBC_PATH).getValue());
			if (jdbcPath.isDirectory()) {
				jdbcPath = new File(jdbcPath, DRIVER_JAR);
			}
		}
		this.jdbcDriver = jdbcPath.getAbsoluteFile();
	}

	public JdbcDriver(File jdbcDriver) {
		this.jdbcDriver = jdbcDriver.getAbsoluteFile();
	}

	public URL getUrl() throws MalformedURLException {
		URI uri = jdbcDriver.toURI();
		LogFactory.writeLogEntry(getClass(), "URI: " + uri.toString());
		return uri.toURL();
	}

	/**
	 * The absolute path of the jar, so that getParentFile() names its directory.
	 */
	public File get() {
		return jdbcDriver;
	}

	public boolean exists() {
		return jdbcDriver.isFile();
	}

	public String getClassName() {
		return DRIVER_CLASS;
	}

	@Override
	public String toString() {
		return jdbcDriver.toString();
	}
}
