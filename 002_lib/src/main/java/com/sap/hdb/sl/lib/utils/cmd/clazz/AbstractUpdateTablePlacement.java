/*
 * Runs SQL statements built from a reorg parameter file against the database, as the base for
 * table-placement updates. setArguments must be called first: it resolves the database, the users,
 * the JDBC driver and the file from DATABASE_REORG_PARAMETER_FILE. execute then connects as the
 * connect user, reads the file into trimmed lines, hands them to the subclass's getStatements and
 * runs each returned statement in order, logging once at the end.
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
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractUpdateTablePlacement extends BatchExecutionBase {


	protected JdbcDriver						jdbcDriver			= null;
	protected DatabaseSystemUser				systemUser			= null;
	protected Database							database			= null;
	protected JdbcConnection					connection			= null;
	protected File								parameterFile		= null;
	protected DatabaseUser						connectUser			= null;
	/**
	 * When true, statements that begin with DROP may fail without stopping the run; the
	 * no-argument constructor sets it to false.
	 */
	private final boolean						dropStatementsMayFail;

	public AbstractUpdateTablePlacement(boolean dropStatementsMayFail) {
		this.dropStatementsMayFail = dropStatementsMayFail;
	}

	public AbstractUpdateTablePlacement() {
		this(false);
	}

	/**
	 * Subclasses turn the trimmed file lines into the statements that execute runs, in the order
	 * returned.
	 */
	protected abstract List<String> getStatements(List<String> tmp_content);
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.parameters = parameters;
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);		
		this.jdbcDriver = new JdbcDriver(parameters);
		FileParameter fileParameter = (FileParameter) parameters.get(CmdClazzParameterName.DATABASE_REORG_PARAMETER_FILE);
		parameterFile = fileParameter.getFile();
	}

	protected List<String> readFromFile() {
		List<String> content = new ArrayList<String>();
		String line;
		try {
			// An IOException while opening or reading becomes an HdbException; blank lines are
			// kept as empty strings.
			BufferedReader bR = new BufferedReader(new FileReader(parameterFile));
			for (line = bR.readLine(); line != null; line = bR.readLine()) {
				content.add(line.trim());
			}
			bR.close();
		} catch (IOException e) {
			throw new HdbException(e);
		}
		return content;
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.writer = writer;
	}

	@Override
	public void execute() {

		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		connection.setConnectUser(connectUser);

		List<String> content = readFromFile();
		for(String statement : getStatements(content)) {
			boolean allowExceptions = false;
			// Example: "  drop table T" trims and uppercases to "DROP TABLE T" and may fail; a
			// bare "DROP" lacks the trailing blank and does not match.
			if (dropStatementsMayFail && statement.trim().toUpperCase(Locale.ENGLISH).startsWith("DROP ")) {
				allowExceptions = true;
			}
			connection.executeSQLCommand(statement, allowExceptions);
		}
		
		LogFactory.writeLogEntry(getClass(),"Table _SYS_RT.TABLE_PLACEMENT was updated successfully.");
	}

}
