/*
 * Runs a load history monitor against a database and records its samples in a CSV file.
 * setArguments builds the database, connect user and connection, then calls readParams, which
 * replaces the driver, derives the analysis directory from the driver's location and parses extra
 * options. execute packs these values into HDBMonitorParams and makes sure the output file exists
 * with a header line. It then starts the monitor and finally writes true to the result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdbmonitor.HDBLoadHistoryMonitor;
import com.sap.hdb.sl.lib.hdbmonitor.HDBMonitorParams;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HDBMonitor implements CmdClazz {
	private Database database = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private DatabaseUser connectUser = null;
	/**
	 * Defaults used when no option overrides them: keeprunning is true, and sleep is 120, which
	 * the option log reports as seconds.
	 */
	private String keeprunning = "true";
	private File logDir = null;
	private File anaDir = null;
	private File outFile = null;
	String sleep = "120";
	private ResultFileWriter resultFileWriter;
	private static String HDBMONITOR_CSV = "HDBMONITOR.CSV";

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		this.readParams(parameters);
	}

	@Override
	public void execute() {

		this.connection.setConnectUser(this.connectUser);
		HDBMonitorParams params = new HDBMonitorParams();
		params.setLogDir(this.logDir);
		params.setAnapath(this.anaDir);

		params.setKeeprunning(this.keeprunning);

		params.setSleep(this.sleep);

		params.setConnection(this.connection);

		// Without an outfile option, the output goes to HDBMONITOR.CSV inside the analysis
		// directory.
		if (null == this.outFile)
			this.outFile = new File(this.anaDir, HDBMONITOR_CSV);
		params.setOutFile(this.outFile);

		// The header is written only for a new file, so an existing file keeps its rows and gets
		// no second header. An IOException is only logged, and monitoring still starts.
		if (!this.outFile.exists()) {
			BufferedWriter bw;
			try {
				bw = new BufferedWriter(new FileWriter(this.outFile, true));
				// append the header for the resource file
				bw.append("#HOST:TIMESTAMP:USED_MEMORY:MAX_MEMORY:CPU:DISK_USED_MB:DISK_SIZE_MB:PHASE");
				bw.newLine();
				bw.flush();
				bw.close();
			} catch (IOException e) {
				LogFactory.writeLogExceptionEntry(getClass(), e.getMessage(), "Could not read / write files!");
			}
		}

		// create monitor and start
		HDBLoadHistoryMonitor monitor = new HDBLoadHistoryMonitor(params);
		monitor.monitor();

		this.resultFileWriter.append("true");
	}

	public void readParams(CmdClazzParameterMap parameters) {

		setjdbcDriver(parameters);
		// The analysis directory sits beside the driver's folder: a driver at /opt/x/bin/ngdbc.jar
		// gives bin /opt/x/bin, doc /opt/x/doc and analysis /opt/x/doc/analysis.
		File bin = this.jdbcDriver.get().getParentFile();
		LogFactory.writeLogEntry(getClass(), "bin=" + bin.getAbsolutePath());
		File doc = new File(bin.getParentFile(), "doc");
		LogFactory.writeLogEntry(getClass(), "doc=" + doc.getAbsolutePath());
		this.anaDir = new File(doc, "analysis");
		LogFactory.writeLogEntry(getClass(), "anaDir=" + this.anaDir.getAbsolutePath());
		readHdbmonParams(parameters);

	}

	public void setjdbcDriver(CmdClazzParameterMap parameters) {

		// set the jdbc driver
		if (parameters.containsKey(CmdClazzParameterName.JDBC_PATH))
			this.jdbcDriver = new JdbcDriver(parameters);
		else {
			// Without JDBC_PATH, the driver jar is looked up by relative name in the current
			// working directory, and if it is absent an HdbException is thrown.
			File jarFile = new File("ngdbc.jar");

			if (!jarFile.exists()) {
				throw new HdbException("Could not find jdbc driver in " + jarFile.getAbsolutePath()
						+ ". Provide JDBC_PATH parameter.");
			}

			this.jdbcDriver = new JdbcDriver(jarFile);
		}

	}

	public void readHdbmonParams(CmdClazzParameterMap parameters) {

		if (!parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS))
			return;

		String hdbmonParams = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
		LogFactory.writeLogEntry(getClass(), "Received hdbmonitor parameteres: " + hdbmonParams);

		hdbmonParams = hdbmonParams.trim();
		// Options are comma-separated key=value pairs. Only the whole string is trimmed, so a
		// space after a comma makes the next option unknown. For example,
		// outfile=/tmp/m.csv,sleep=60 sets outFile to /tmp/m.csv and sleep to 60.
		String[] parts = hdbmonParams.split(",");

		for (String part : parts) {

			if (part.startsWith("outfile=")) {
				// The value is everything after the first equals sign, so any later equals signs
				// stay part of the value.
				this.outFile = new File(part.substring(part.indexOf("=") + 1));
				LogFactory.writeLogEntry(getClass(), "Using outfile: " + this.outFile);
			} else if (part.startsWith("sleep=")) {
				this.sleep = part.substring(part.indexOf("=") + 1);
				LogFactory.writeLogEntry(getClass(), "Using sleep: " + this.sleep + " seconds");
			} else if (part.startsWith("keeprunning=")) {
				this.keeprunning = part.substring(part.indexOf("=") + 1);
				LogFactory.writeLogEntry(getClass(), "Using keeprunning: " + this.keeprunning);
			} else {
				LogFactory.writeLogEntry(getClass(), "Unknown option " + part);
			}

		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
