/*
 * Runs one query as the configured database user and writes the first column of its first row to
 * the result file. setArguments takes the database, driver, user and statement text from the
 * parameter map, and setResultFileWriter must supply a writer before execute runs. Each execute
 * call opens its own connection and closes the result set, statement and connection in its finally
 * block. The output is "true" and the value, or "false" alone when the query returns no rows; an
 * SQLException is logged and rethrown wrapped in HdbException.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.DatabaseUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The class that implements the SQL statement execution where a scalar value gets returned. */
public class ExecuteSQLGetValue implements CmdClazz {

    /** The {@link Database} object. */
    private Database database;
    /** The {@link JdbcDriver} object. */
    private JdbcDriver jdbcDriver;
    /** The {@link DatabaseUser} object. */
    private DatabaseUser sqlUser;
    /** The SQL statement to execute. */
    private String sql;
    /** The ResultFileWriter. */
    private ResultFileWriter resultFileWriter;

    /** Constructor. */
    protected ExecuteSQLGetValue() {
    }

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        // set variables
        database = InstanceFactory.getDatabaseInstance(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        sqlUser = DatabaseUserFactory.getUser(parameters);
        sql = parameters.get(CmdClazzParameterName.SQL_STMT).getValue();
    }

    @Override
    public void execute() {
        // Declared outside the try so the finally block can reach them even when preparing or
        // executing fails before they are assigned.
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        // create connection to the database
        final JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        connection.setConnectUser(sqlUser);

        try {
            // set a statement
            statement = connection.prepareSQLCommand(sql);
            LogFactory.writeLogEntry(getClass(), "Executing [" + sql + "]...");
            resultSet = statement.executeQuery();
            // The column count is read before the first row is fetched and serves only for the
            // warning below; the value always comes from column one.
            final int columnCount = resultSet.getMetaData().getColumnCount();
            if (resultSet.next()) {
                // Column indexes are 1-based; a SQL NULL gives a null String, which String.valueOf
                // below writes as the text "null".
                final String val = resultSet.getString(1);
                resultFileWriter.append(String.valueOf(true));
                resultFileWriter.append(String.valueOf(val));
                if (columnCount > 1) {
                    LogFactory.writeLogEntry(getClass(), "More than one column in result set(" + columnCount
                        + "). Returning first value.");
                }
                // This second next() only probes for extra rows; for a two-row result the first
                // row's value has already been written and only a log line notes the rest.
                if (resultSet.next()) {
                    LogFactory.writeLogEntry(getClass(), "More than one row in result set. Only returning first row.");
                }
            } else {
                LogFactory.writeLogEntry(getClass(), "No rows returned.");
                // In this case no value line follows "false", so readers of the file see one line
                // instead of two.
                resultFileWriter.append(String.valueOf(false));
            }
        } catch (final SQLException e) {
            LogFactory.writeLogEntry(getClass(),
                "Error execute SQL Statement: \"" + sql + "\". "
                    + " (SQL error code: " + e.getErrorCode()
                    + " [" + e.getMessage() + "])");
            // The finally block still runs before this exception leaves the method, so the
            // connection is closed either way.
            throw new HdbException(e);
        } finally {
            // Resources close in reverse order of opening: result set, then statement, then
            // connection.
            IOUtils.closeQuietly(resultSet);
            IOUtils.closeQuietly(statement);

            // close database connection
            connection.closeConnection();
        }
    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }
}
