/*
 * Implements the connection contract on top of Hdbsql. setConnectUser must be called before any
 * statement, because it builds the Hdbsql instance from the user's executable and key, and it
 * accepts only DatabaseHdbsqlUser. Every execute method logs, records the error code of a failing
 * HdbsqlException in errorCode, and rethrows it unless the caller passed allowExceptions = true,
 * in which case the call returns normally, with an empty list for queries.
 */
package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.exceptions.HdbsqlException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HdbsqlConnection implements HdbConnection {
	
	private DatabaseHdbsqlUser connectUser = null;
	private boolean isConnectUserSet = false;
	private Hdbsql hdbsql = null;
	/**
	 * Code of the most recent failure; a successful statement does not reset it, so it can still
	 * report an earlier error.
	 */
	private int errorCode = 0;
	
	
	@Override
	public void setConnectUser(DatabaseUser user) {
		
		if (user instanceof DatabaseHdbsqlUser) {
			this.setConnectSqlUser((DatabaseHdbsqlUser)user);
		} else {
			throw new HdbException("user " + user.getName() + " cannot be used in " + getClass());
		}
	}
	
	public void setConnectSqlUser(DatabaseHdbsqlUser user) {
		
		DatabaseHdbsqlUser lastConnectUser = connectUser;
		connectUser = user;
		
		// A new Hdbsql is built on each user change, so every later statement runs with the new
		// user's key.
		this.hdbsql = new Hdbsql(connectUser.getHdbsqlExecutable(),connectUser.getKey());
		isConnectUserSet = true;

		// Only a switch to a differently named user, compared case-insensitively, is logged.
		if (lastConnectUser != null) {
			if (!lastConnectUser.getName().get().equalsIgnoreCase( connectUser.getName().get())) {
				localLogger("Last user: " + lastConnectUser.getName().get() + ", New user: " + connectUser.getName().get());
			}
		}
	}	
	

	@Override
	public void executeSQLCommandNoReslt(String statement) {

		try {
			localLogger("Run SQL command: " + statement);
			// Uses executeNoResult, which keeps the SQL error code of a failing statement.
			hdbsql.executeNoResult(statement);
		} catch (HdbsqlException e) {
			localLogger(e.getMessage());
			this.errorCode = e.getErrorCode();
			throw e;
		}

		return;
	}
	
	
	@Override
	public void executeSQLCommandsNoReslt(List<String> statementList) {
		
		String statement = "";
		// Statements run one at a time; the first failure stops the loop, so statements before it
		// have already run and those after it are skipped.
		for (String s : statementList) {
			statement = s;

			localLogger("Run SQL command: " + statement);
			try {
				hdbsql.executeNoResult(statement);				
			} catch (HdbsqlException e) {
				localLogger(e.getMessage());
				this.errorCode = e.getErrorCode();
				throw e;
			}
		}
	}

	
	private void localLogger(String logText) {
		LogFactory.writeLogEntry(this.getClass(), logText);
	}
	
	
	@Override
	public List<String> executeSQLCommand(String statement) {
		return executeSQLCommand(statement, false);
	}
	
	
	@Override
	public List<String> executeSQLCommand(String statement, boolean allowExceptions) {

		// Starting with an empty list means an error-tolerant failure returns an empty list rather
		// than null.
		List<String> sqlResult = new ArrayList<>();

		try {
			sqlResult = hdbsql.execute(statement);
		} catch (HdbsqlException e) {
			localLogger(e.getMessage());
			this.errorCode = e.getErrorCode();
			if (allowExceptions == false) {
				throw e;
			}
			else {
				localLogger("Continuing since the call is error tolerant...");
			}
		}

		return sqlResult;
	}

	
	
	/**
	 * Runs the given SQL file via HDBSQL.
	 * 
	 * @param sqlFile
	 */
	public void executeWithFile(File sqlFile) {
		executeWithFile(sqlFile, false);
	}
	
	
	/**
	 * Runs the given SQL file via HDBSQL.
	 * 
	 * @param sqlFile as File object to be executed
	 * @param allowExceptions if set to true, no exception is thrown on an error during the SQL execution
	 */
	public void executeWithFile(File sqlFile, boolean allowExceptions) {

		try {
			hdbsql.executeWithFile(sqlFile);
		} catch (HdbsqlException e) {
			localLogger(e.getMessage());
			this.errorCode = e.getErrorCode();
			if (allowExceptions == false) {
				throw e;
			}
			else {
				localLogger("Continuing since the call is error tolerant...");
			}
		}
	}
	
	
	// in case of an exception, the error code should be stored in here
	@Override
	public int getErrorCode() {
		return this.errorCode;
	}
	
}
