/*
 * Reads the SAP_BASIS release and extended release from CVERS on a fresh connection opened with
 * the SQL user. With a row it writes "true" and then both numbers as result lines; otherwise it
 * writes only "false". setArguments must run first to build the database, driver and SQL user.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Execute SQL statement: SELECT RELEASE, EXTRELEASE FROM CVERS WHERE COMPONENT ='SAP_BASIS'
 *  
 * Exceptions: 
 * Log error and throw HdbException
 */
public class GetSapReleaseFromDB implements CmdClazz {

	private Database database;
	private JdbcDriver jdbcDriver;
	private DatabaseSqlUser sqlUser;
	private ResultFileWriter resultFileWriter;

	protected GetSapReleaseFromDB() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);	
	}

	@Override
	public void execute() {
		// Opens a new connection on each execute, and there is no injection point as in the other
		// commands.
		JdbcConnection connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		connection.setConnectUser(this.sqlUser);
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = connection.prepareSQLCommand("SELECT \"RELEASE\", \"EXTRELEASE\" FROM CVERS WHERE COMPONENT='SAP_BASIS'");
			resultSet = statement.executeQuery();
			// Only the first row is read; any further rows are ignored.
			if (resultSet.next()) {
				// Both columns are read with getInt, so the written text is the int's decimal
				// form, not the stored string.
				int rel = resultSet.getInt(1);
				int sp = resultSet.getInt(2);
				resultFileWriter.append(String.valueOf(true));
				resultFileWriter.append(String.valueOf(rel));
				resultFileWriter.append(String.valueOf(sp));
			} else {
				// The log names the SQL user as the schema, so no row reads as missing data in
				// that user's schema.
				LogFactory.writeLogEntry(getClass(), "Unable to determine SAP release. No information found in schema " + this.sqlUser.getName().get() + ".");
				resultFileWriter.append(String.valueOf(false));
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(), "Error determining SAP release: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			// Closing in finally releases the result set and statement on success, on no row, and
			// when an SQLException is rethrown.
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}

}
