/*
 * Resolves a JDBC driver class as soon as an instance is constructed. If the driver's location
 * exists, the class is loaded through a new URLClassLoader on that URL; otherwise the current
 * class path is tried instead. In both branches the loaded class must implement java.sql.Driver or
 * an HdbException is thrown, and a class that cannot be found is logged and rethrown as
 * HdbException.
 */
package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;

public class HdbClazzLoader {
	protected ClassLoader cL = null;
	protected JdbcDriver jdbcDriver = null;
	private Class<? extends Driver> sqlClass = null;

	protected HdbClazzLoader(JdbcDriver jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
		loadClazzes();
	}

	private void loadClazzes() {
		try {
			if (jdbcDriver.exists()) {
				try {
					URL url = jdbcDriver.getUrl();
					cL = new URLClassLoader(new URL[] { url });
					// The new loader delegates to the system class loader as its parent, so
					// classes already on the application class path remain visible.
					Class<?> driverClass = cL.loadClass(jdbcDriver.getClassName());
					if (Driver.class.isAssignableFrom(driverClass)) {
						// This unchecked cast is guarded by the isAssignableFrom check just above.
						sqlClass = (Class<? extends Driver>) driverClass;
					} else {
						throw new HdbException("Class " + jdbcDriver.getClassName() + " is not a java.sql.Driver.");
					}
				} catch (MalformedURLException e) {
					throw new HdbException(e);
				}
			} else {
				LogFactory.writeLogEntry(getClass(), jdbcDriver
						+ " JDBC driver does not exist. Try to load JDBC driver from current class path: " + System
								.getProperty("java.class.path"));
				Class<?> driverClass = Class.forName(jdbcDriver.getClassName());
				if (Driver.class.isAssignableFrom(driverClass)) {
					sqlClass = (Class<? extends Driver>) driverClass;
				} else {
					throw new HdbException("Class " + jdbcDriver.getClassName() + " is not a java.sql.Driver.");
				}
			}
		} catch (ClassNotFoundException e) {
			LogFactory.writeLogEntry(getClass(), jdbcDriver.get() + " Jdbc Driver is missing!");
			throw new HdbException(e);
		}
	}

	public Class<? extends Driver> getDriverClass() {
		return sqlClass;
	}

}
