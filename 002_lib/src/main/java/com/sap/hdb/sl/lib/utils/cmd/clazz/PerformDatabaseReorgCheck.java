/*
 * Runs a reorganization check stored procedure in the SYSTEM schema and records its outcome in the
 * result file. The procedure is chosen by the check type. setArguments must run first to supply
 * the database, system user, driver, SQL user and check type. execute then connects as the system
 * user and counts matching procedures; if that count is not exactly one, it writes an error row
 * and stops. Otherwise it opens a new connection, calls the procedure with the SQL user's name,
 * logs each returned row and turns it into a quoted CSV line. On both paths the result file
 * receives "true" or "false" first, then the CSV text.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseReorgCheckType;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class PerformDatabaseReorgCheck implements CmdClazz {
	private ResultFileWriter resultFileWriter;
	private Database database;
	private DatabaseSystemUser systemUser;
	private JdbcDriver jdbcDriver;
	private JdbcConnection connection;
	private DatabaseSqlUser sqlUser;
	/**
	 * Selects the procedure: its name is looked up upper-cased in PROCEDURES but called as
	 * returned.
	 */
	private DatabaseReorgCheckType.CheckType checkType;

	/**
	 * Use the factory to get the instance.
	 */
	protected PerformDatabaseReorgCheck() {
		// Get the instance from the factory.
	}

	@Override
	public void setArguments(final CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		// The value is cast without a check, so the map must hold a DatabaseReorgCheckType under
		// this key; a missing entry fails with NullPointerException on getCheckType.
		this.checkType = ((DatabaseReorgCheckType) parameters.get(CmdClazzParameterName.DATABASE_REORG_CHECK_TYPE)).getCheckType();
	}

	@Override
	public void execute() {
		// The connection wrapper is created once and reused on later execute calls; the system
		// user is set only at creation.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
			this.connection.setConnectUser(this.systemUser);
		}

		Connection conn = this.connection.getConnection();
		boolean success = true;
		StringBuilder output = new StringBuilder();

		PreparedStatement statement = null;
		ResultSet r = null;

		try {
			// Locale.ENGLISH keeps the upper-casing independent of the default locale, so the name
			// compares against catalog names in a fixed way.
			statement = conn.prepareStatement("SELECT COUNT(*) FROM PROCEDURES WHERE SCHEMA_NAME='SYSTEM' AND PROCEDURE_NAME=?");
			statement.setString(1, this.checkType.getProcedureName().toUpperCase(Locale.ENGLISH));
			r = statement.executeQuery();
			
			if (r.next()) {
				final int count = r.getInt(1);

				// Any count other than exactly one writes a single error row with status ERROR and
				// success false; if the query returns no row at all, execution falls through to
				// the call.
				if (count != 1) {
					// procedure not found
					success = false;
					output
						.append("\"SWPM001\",\"EX001\",\"ERROR\",\"1\",\"The procedure '")
						.append(this.checkType.getProcedureName().toUpperCase(Locale.ENGLISH))
						.append("' doesn't exist in the database. Please check SAP note 1958346.\"");
					
					// save result file
					this.resultFileWriter.append(String.valueOf(success));
					this.resultFileWriter.append(output.toString());
					// Returning here still runs the finally block, which closes the result set,
					// statement and connection.
					return;
				}
			}
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(r);
			IOUtils.closeQuietly(statement);
			// Closing the JDBC connection here is why createConnection has to run before the
			// procedure call below.
			IOUtils.closeQuietly(conn);
		}

		// the check connection was closed, open a new one for the call
		this.connection.createConnection();
		conn = this.connection.getConnection();

		output = new StringBuilder();

		CallableStatement call = null;
		ResultSet rs = null;
		// get all rows of the result
		try {
			final StringBuilder sb = new StringBuilder();
			// The procedure name is inserted unquoted, and the two placeholders are the user name
			// and the output table.
			sb.append("CALL ").append(this.checkType.getProcedureName()).append("(?,?)");
			call = conn.prepareCall(sb.toString());
			call.setString(1, this.sqlUser.getName().get());
			// The output parameter is of type tt_check_result; the rows are read from the
			// statement's result set, not from this parameter.
			call.registerOutParameter(2, java.sql.Types.STRUCT, "tt_check_result");
			call.executeUpdate();
			rs = call.getResultSet();
			while (rs.next()) {
				// parse the output
				final String version = rs.getString(1);
				final String check = rs.getString(2);
				final String status = rs.getString(3);
				final int msg_no = rs.getInt(4);
				final String description = rs.getString(5);

				// write every row to the log file
				LogFactory.writeLogEntry(getClass(), version + " | " + check + " | " + status + " | " + msg_no + " | " + description);

				// evaluate the output
				if (!"OK".equals(status)) {
					// A row whose status is not exactly "OK" (null included) sets success to false
					// for the whole run; later OK rows never reset it.
					success = false;
				}

				// build the result file
				if (output.length() > 0) {
					// A newline goes only between rows, so there is no trailing line break, and
					// zero rows leave an empty string.
					output.append("\n");
				}

				// Each field is double-quoted, with inner quotes doubled CSV style; for example,
				// the values 2, CHECK_A, OK, 3 and 'say "hi"' become "2","CHECK_A","OK","3","say
				// ""hi""".
				output
					.append("\"")
					.append(version.replaceAll("\"", "\"\""))
					.append("\",\"")
					.append(check.replaceAll("\"", "\"\""))
					.append("\",\"")
					.append(status.replaceAll("\"", "\"\""))
					.append("\",\"")
					.append(msg_no)
					.append("\",\"")
					.append(description.replaceAll("\"", "\"\""))
					.append("\"");
			}
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(rs);
			IOUtils.closeQuietly(call);
			IOUtils.closeQuietly(conn);
		}

		// save the result file
		this.resultFileWriter.append(String.valueOf(success));
		// The flag goes first and the rows second, the same order as the error path above.
		this.resultFileWriter.append(output.toString());
	}

	@Override
	public void setResultFileWriter(final ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
