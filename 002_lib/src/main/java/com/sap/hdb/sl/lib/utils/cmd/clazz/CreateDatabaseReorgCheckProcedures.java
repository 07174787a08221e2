/*
 * Reads an SQL script named by the DATABASE_REORG_CHECK_PROCEDURES_FILE parameter and runs it
 * statement by statement as the system user. setArguments must run first to resolve the database,
 * system user, driver and file. execute always opens its own connection and loads the trimmed
 * lines through readFromFile. It then drops comment lines, joins the remaining lines into a
 * statement and sends that statement at each separator marker.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.FileParameter;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Command class for creating database reorganization check procedures
 */
public class CreateDatabaseReorgCheckProcedures implements CmdClazz {
	private JdbcDriver					jdbcDriver				= null;
	private DatabaseSystemUser			systemUser				= null;
	private Database					database				= null;
	private JdbcConnection				connection				= null;
	private File						checkProcedureFile      = null;
	private ResultFileWriter			writer					= null;
	
	protected CreateDatabaseReorgCheckProcedures() {}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		FileParameter fileParameter = (FileParameter) parameters.get(CmdClazzParameterName.DATABASE_REORG_CHECK_PROCEDURES_FILE);
		this.checkProcedureFile = fileParameter.getFile();
	}

	/**
	 * Executes the command.
	 * Reorg check procedures will be created.
	 * Throws HdbException if an error occurs.
	 */
	public void execute() {
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		this.connection.setConnectUser(this.systemUser);
		List<String> content = readFromFile();
		StringBuffer statement = new StringBuffer();
		boolean withinComment = false;
		for (String line : content) {
			if (line.contains("/* NEXT STATEMENT */")) {
				this.connection.executeSQLCommand(statement.toString());
				statement = new StringBuffer();
			} else if (line.startsWith("/*") && !line.endsWith("*/")) { //start of multiline comment
				withinComment = true;
			} else if (line.endsWith("*/")) { //end of multiline comment
				withinComment = false;
			} else if (!line.isEmpty() && !line.contains("/*") && !withinComment) { //remove single-line and multiline comments
				statement.append(line);
				statement.append(" ");
			}
		}
		LogFactory.writeLogEntry(getClass(), "Database Reorg Check procedures were created successfully.");
	}
	
	private List<String> readFromFile() {
		List<String> content = new ArrayList<String>();
		try {
		BufferedReader bR = new BufferedReader(new FileReader(this.checkProcedureFile));
		for (String line = bR.readLine(); line != null; line = bR.readLine()) {
			// Trimming lets the startsWith and endsWith comment checks in execute match indented
			// lines too.
			content.add(line.trim());
		}
		bR.close();
		} catch (IOException e) {
			// A read failure is rethrown as HdbException, so execute never runs a partially read
			// script.
			throw new HdbException(e);
		}
		return content;
	}
	
	public void setResultFileWriter(ResultFileWriter writer) {
		this.writer = writer;
	}
}
