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
import java.sql.SQLException;

/** The class that implements the SQL statement execution. */
public class ExecuteSQL implements CmdClazz {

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
    protected ExecuteSQL() {
    }

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        // set variables
        database = InstanceFactory.getDatabaseInstance(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        sqlUser = DatabaseUserFactory.getUser(parameters);
        sql = parameters.get(CmdClazzParameterName.SQL_STMT).getValue();
    }

    /**
     * Runs the statement as an update. On success it writes "true" and the affected row count. On
     * error it writes "false", the count, the error code and the message. The
     * statement and connection are closed on every path.
     */
    @Override
    public void execute() {
        PreparedStatement statement = null;
        // This stays 0 when preparing or executing fails, so the error output then reports a count
        // of 0.
        int result = 0;

        // create connection to the database
        final JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        connection.setConnectUser(sqlUser);

        try {
            LogFactory.writeLogEntry(getClass(), "Preparing [\"" + sql + "\"]...");

            // set a statement
            statement = connection.prepareSQLCommand(sql);
            // executeUpdate returns the affected row count, which is 0 for statements that change
            // no rows.
            result = statement.executeUpdate();
            LogFactory.writeLogEntry(getClass(),
                "SQL Statement [\"" + sql + "\"] successfully executed. "
                    + " (Rows: " + result + ")");

            // write result to a resultfile
            resultFileWriter.append(String.valueOf(true));
            resultFileWriter.append(String.valueOf(result));

        } catch (final HdbException e) {
            LogFactory.writeLogEntry(getClass(),
                "Error execute SQL Statement: \"" + sql + "\". "
                    + " (SQL error code: " + connection.getErrorCode()
                    + " [" + e.getMessage() + "])");
            // write result to a resultfile
            resultFileWriter.append(String.valueOf(false));
            resultFileWriter.append(String.valueOf(result));
            // The connection keeps the error code of its own failed calls.
            resultFileWriter.append(String.valueOf(connection.getErrorCode()));
            resultFileWriter.append(String.valueOf(e.getMessage()));
            return;

        } catch (final SQLException e) {
            LogFactory.writeLogEntry(getClass(),
                "Error execute SQL Statement: \"" + sql + "\". "
                    + " (SQL error code: " + e.getErrorCode()
                    + " [" + e.getMessage() + "])");
            // write result to a resultfile
            resultFileWriter.append(String.valueOf(false));
            resultFileWriter.append(String.valueOf(result));
            resultFileWriter.append(String.valueOf(e.getErrorCode()));
            resultFileWriter.append(String.valueOf(e.getMessage()));
            return;
        } finally {
            // The statement is closed before its connection, on the error returns as well.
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
