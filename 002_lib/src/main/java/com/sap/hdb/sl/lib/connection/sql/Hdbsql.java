/*
 * Runs SQL through the hdbsql command-line client as an external process, passing the stored user
 * key with -U. Each output line goes to handleStdoutStderr, which skips everything up to a line
 * starting with "Execute command:" and then collects the remaining lines into the inherited result
 * list while watching for error text and an error code. Every run method resets that parse state
 * first, executes, and throws HdbsqlException when the output showed an error or the exit value is
 * non-zero.
 */
package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.exceptions.HdbsqlException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.ExternalProcess;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class Hdbsql extends ExternalProcess {
	
	protected Hdbsql() {
	}

	private HdbsqlExecutable hdbsqlExecutable = null;

	/**
	 * Parse state for a single run; resetOutputState clears it before each execution because one
	 * instance is reused for every statement.
	 */
	private boolean foundErrorInOutput = false;
	private String errorMessage = "";
	private int extractedErrorCode = 0;
	private String key;
	private boolean isResult = false;

	// Options
	private static final String USER_KEY_OPTION = "-U";
	private static final String AUTOCOMMIT_OPTION = "-a";
	private static final String COMMAND_OPTION = "-C";
	private static final String INPUT_FILE_OPTION = "-I";
	private static final String OUTPUT_FILE_OPTION = "-o";
	private static final String EXECUTE_COMMAND = "Execute command:";
	/**
	 * Matches lines such as "* -10709: text": an asterisk, optional spaces or dashes, digits, then
	 * a colon.
	 */
	private static final String ERROR_REGEX = "\\*[ -]*[0-9]+[:].*";
	
	public Hdbsql(HdbsqlExecutable hdbsqlExecutable, String key) {
		this.hdbsqlExecutable = hdbsqlExecutable;
		this.key = key;
	}
	private String getHdbsqlExecutable() {
		return hdbsqlExecutable.toString();
	}

	private void resetOutputState() {
		isResult = false;
		foundErrorInOutput = false;
		errorMessage = "";
		extractedErrorCode = 0;
	}

	private String firstResultLine() {
		// Puts the first collected output line into exception messages, falling back to
		// errorMessage when nothing was collected.
		return resltList.isEmpty() ? errorMessage : resltList.get(0);
	}

	@Override
	protected void handleStdoutStderr(String message) {
		// Upper-casing with a fixed locale keeps the ERROR check independent of locale-specific
		// case rules.
		String tmpMsg = message.toUpperCase(Locale.ENGLISH);
		if (isResult) {
			if (tmpMsg.contains("ERROR")) {
				foundErrorInOutput = true;
				errorMessage = message;
			}
			if (message.matches(ERROR_REGEX)) {
				extractErrorCode(message);
			}
			resltList.add(message);
		} else {
			// Only lines after this marker belong to the statement's result; earlier lines are not
			// collected.
			if (message.startsWith(EXECUTE_COMMAND)) {
				isResult = true;
			}
		}
	}

	private void extractErrorCode(String message) {
		message.indexOf(":");
		// Takes the text between the leading asterisk and the first colon; for "* -10709: text"
		// this gives " -10709", which trims and parses to -10709, while a non-numeric value is
		// only logged and leaves the code unchanged.
		message = message.substring(1, message.indexOf(":"));
		message = message.trim();
		try {
			extractedErrorCode = Integer.parseInt(message);
		} catch (NumberFormatException e) {
			LogFactory.writeLogEntry(getClass(), e.getMessage());
		}

	}

	public void executeNoResult(String statement) {
		LogFactory.writeLogEntry(getClass(), "Run SQL command: " + statement);
		String[] commandLine = { getHdbsqlExecutable(), USER_KEY_OPTION,key.toString(), AUTOCOMMIT_OPTION, COMMAND_OPTION, statement };

		resetOutputState();
		execute(commandLine);

		if (foundErrorInOutput || exitValue != 0) {
			// Process exit codes are commonly limited to 8 bits, so when the parsed SQL code
			// matches the exit value modulo 256, the full code replaces it; error 259 exits as 3,
			// 259 % 256 == 3, so 259 is reported.
			if (extractedErrorCode % 256 == exitValue) {
				exitValue = extractedErrorCode;
			}
			throw new HdbsqlException(exitValue,
					"The following error occured during execution of hdbsql | " + firstResultLine()
							+ " | The command line was: " + getCmdAsString());
		}
	}

	public List<String> execute(String statement) {
		LogFactory.writeLogEntry(getClass(), "Run SQL command: " + statement);
		String[] commandLine = { getHdbsqlExecutable(), USER_KEY_OPTION,key.toString(), AUTOCOMMIT_OPTION, COMMAND_OPTION, statement };

		resetOutputState();
		execute(commandLine);

		// Unlike executeNoResult, the raw exit value is reported here without mapping it to the
		// parsed SQL error code.
		if (foundErrorInOutput || exitValue != 0) {
			throw new HdbsqlException(exitValue,
					"The following error occured during execution of hdbsql | " + firstResultLine()
							+ " | The command line was: " + getCmdAsString());
		}

		return getResult();
	}

	/**
	 * Runs the given SQL file via HDBSQL, writing the output next to it.
	 * 
	 * @param sqlFile
	 */
	public void executeWithFile(File sqlFile) {
		LogFactory.writeLogEntry(getClass(), "Run SQL from file: " + sqlFile.getPath());
		// The output file name is fixed, so runs on SQL files in the same directory all write to
		// the same output file.
		File sqlOut = new File(sqlFile.getParent(), "HdiShadowGrants.out");
		String[] commandLine = { getHdbsqlExecutable(), USER_KEY_OPTION, key.toString(), AUTOCOMMIT_OPTION, COMMAND_OPTION, INPUT_FILE_OPTION, sqlFile.getPath(), OUTPUT_FILE_OPTION
				,  sqlOut.getPath() };
		resetOutputState();
		try {
			execute(commandLine);
		} catch (Exception e) {
			throw new HdbsqlException(exitValue, "The following error occured during execution of hdbsql | "
					+ firstResultLine() + " | The command line was: " + getCmdAsString());
		}

		if (foundErrorInOutput || exitValue != 0) {

			throw new HdbsqlException(exitValue,
					"The following error occured during execution of hdbsql | " + firstResultLine()
							+ " | The command line was: " + getCmdAsString());
		}
	}
}
