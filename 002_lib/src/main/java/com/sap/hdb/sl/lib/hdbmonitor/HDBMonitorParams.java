/*
 * Mutable holder for the settings of a monitor run, filled through setters; HDBLoadHistoryMonitor
 * reads its connection, analysis path and output file.
 */
package com.sap.hdb.sl.lib.hdbmonitor;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;

import java.io.File;

public class HDBMonitorParams {
	String sleep;
	File logDir;
	File anapath;
	private File outFile = null;
	/**
	 * Defaults to the text keeprunning; every other field starts null until it is set.
	 */
	String keeprunning = "keeprunning";
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	public HDBMonitorParams() {
	}

	public File getAnapath() {
		return anapath;
	}

	public void setAnapath(File anapath) {
		this.anapath = anapath;
	}

	public String getSleep() {
		return sleep;
	}

	public void setSleep(String sleep) {
		this.sleep = sleep;
	}

	public String getKeeprunning() {
		return keeprunning;
	}

	public void setKeeprunning(String keeprunning) {
		this.keeprunning = keeprunning;
	}

	public JdbcDriver getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(JdbcDriver jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public File getLogDir() {
		return logDir;
	}

	public void setLogDir(File logDir) {
		this.logDir = logDir;
	}

	public File getOutFile() {
		return outFile;
	}

	public void setOutFile(File outFile) {
		this.outFile = outFile;
	}

	/**
	 * HDBLoadHistoryMonitor keeps this wrapper and closes the Connection obtained from it after an
	 * SQL failure.
	 */
	public JdbcConnection getConnection() {
		return connection;
	}

	public void setConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
