/*
 * Runs a table redistribution from an input file and reports the outcome through the result file
 * writer. setArguments reads the database, users, JDBC driver, input file, and the optional
 * classification file and timeouts. execute then connects, optionally loads table classifications,
 * and drives DatabaseReorg through filling the input table, generating and executing a plan,
 * waiting for completion and collecting failed tables. Each failing step appends false and the
 * error message and then stops. Once filling has started, the input table is dropped on every exit
 * from that block, and a fully successful run appends only true.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseReorg;
import com.sap.hdb.sl.lib.instance.FileParameter;
import com.sap.hdb.sl.lib.instance.HdbVersion;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.IntegerParameter;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

public class ExecuteDatabaseReorg implements CmdClazz {

	private ResultFileWriter resultFileWriter;
	private Database database;
	private DatabaseSystemUser systemUser;
	private JdbcDriver jdbcDriver;
	private JdbcConnection connection;
	private DatabaseSqlUser sqlUser;
	private File tableFile;
	private File tableClassificationFile;
	/**
	 * Default wait for completion, in the same unit as a DATABASE_REORG_TIMEOUT value multiplied
	 * by 60, so a parameter of 30 gives 1800.
	 */
	private long timeout = 10 * 60 * 60; // 10hours
	/**
	 * Taken from DATABASE_REORG_CLASSIFICATION_TIMEOUT without the factor of 60 applied to
	 * timeout.
	 */
	private long tableClassificationTimeout = 90;

	protected ExecuteDatabaseReorg() {
	}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.tableFile = parameters.get(CmdClazzParameterName.DATABASE_REORG_INPUT_FILE, FileParameter.class).getFile();
		// Without a classification file, classification is skipped and the input file is read with
		// nw740Format false.
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_REORG_CLASSIFICATION_FILE))
			this.tableClassificationFile = parameters.get(CmdClazzParameterName.DATABASE_REORG_CLASSIFICATION_FILE,
					FileParameter.class).getFile();
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_REORG_TIMEOUT)) {
			this.timeout = parameters.get(CmdClazzParameterName.DATABASE_REORG_TIMEOUT, IntegerParameter.class)
					.getIntegerValue()
					* 60L;
		}
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_REORG_CLASSIFICATION_TIMEOUT)) {
			this.tableClassificationTimeout = parameters
					.get(CmdClazzParameterName.DATABASE_REORG_CLASSIFICATION_TIMEOUT, IntegerParameter.class)
					.getIntegerValue();
		}
	}

	/**
	 * setArguments and setResultFileWriter must be called first, because every outcome is appended
	 * to the writer.
	 */
	public void execute() {
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstanceNoReconnect(jdbcDriver, database);
			connection.setConnectUser(sqlUser);
		}

		// On a single-database system the connection is reopened against the public name of the
		// master host, which is looked up through the first connection, and the SQL user is set
		// again on the new connection.
		if (!connection.isMultiDB()) {
			String masterHost = database.getMasterHost(connection, systemUser);
			String masterHostPublicName = database.getPublicNameForHost(connection, systemUser, masterHost);
			database.setHostname(new Hostname(masterHostPublicName));
			connection.closeConnection();
			connection = JdbcConnectionFactory.getInstanceNoReconnect(jdbcDriver, database);
			connection.setConnectUser(sqlUser);
		}

		// All reorg steps share this one JDBC connection, while the version is read over a
		// separate unique connection.
		Connection jdbcConnection = connection.getConnection();
		HdbVersion currentDatabaseVersion = new HdbVersion(
				JdbcConnectionFactory.getUniqueInstance(jdbcDriver, database), systemUser);
		DatabaseReorg dbReorg = new DatabaseReorg(sqlUser, currentDatabaseVersion);
		// Classification failures stop the run before the try block, so no input table is dropped
		// for them.
		if (tableClassificationFile != null) {
			LogFactory.writeLogEntry(getClass(),
					"Adding table classifications from file " + tableClassificationFile.getAbsolutePath());
			try {
				dbReorg.addTableClassifications(jdbcDriver, database, tableClassificationFile,
						tableClassificationTimeout);
			} catch (HdbException e) {
				resultFileWriter.append(String.valueOf(false));
				resultFileWriter.append(e.getMessage());
				return;
			}
		}
		try {
			// A classification file selects the nw740 input format.
			boolean nw740Format = tableClassificationFile != null;
			LogFactory.writeLogEntry(getClass(),
					"Filling table redistribution input table from file " + tableFile.getAbsolutePath());
			try {
				dbReorg.fillReorgTable(jdbcConnection, tableFile, nw740Format);
			} catch (HdbException e) {
				resultFileWriter.append(String.valueOf(false));
				resultFileWriter.append(e.getMessage());
				return;
			}

			LogFactory.writeLogEntry(getClass(), "Generating table redistribution plan.");
			try {
				dbReorg.generatePlan(jdbcConnection);
			} catch (HdbException e) {
				resultFileWriter.append(String.valueOf(false));
				resultFileWriter.append(e.getMessage());
				return;
			}

			LogFactory.writeLogEntry(getClass(), "Executing table redistribution plan.");
			// The id returned by executePlan identifies this run when waiting and when listing
			// failed tables.
			int reorgId = 0;
			try {
				reorgId = dbReorg.executePlan(jdbcConnection);
			} catch (HdbException e) {
				resultFileWriter.append(String.valueOf(false));
				resultFileWriter.append(e.getMessage());
				return;
			}

			LogFactory.writeLogEntry(getClass(), "Waiting for table redistribution completion.");
			Map<String, String> failedTables;
			try {
				dbReorg.waitForReorgCompletion(jdbcConnection, reorgId, timeout);
				failedTables = dbReorg.getFailedTables(jdbcConnection, reorgId);
			} catch (HdbException e) {
				resultFileWriter.append(String.valueOf(false));
				resultFileWriter.append(e.getMessage());
				return;
			}
			// Failed tables map name to reason; after this list the finally block runs and no
			// "true" is appended at the end.
			if (failedTables.size() > 0) {
				resultFileWriter.append(String.valueOf(false));
				resultFileWriter.append("The following tables were not reorganized successfully:");
				for (Map.Entry<String, String> failedTable : failedTables.entrySet()) {
					resultFileWriter.append(failedTable.getKey() + " (Reason: " + failedTable.getValue() + ")");
				}
				return;
			}
		} finally {
			// Runs after a clean wait and after each failing step from filling onward, since each
			// of them returns inside the try.
			LogFactory.writeLogEntry(getClass(), "Dropping table redistribution input table.");
			try {
				dbReorg.dropInputTable(jdbcConnection);
			} catch (HdbException e) {
				// A failed drop still appends true, followed by the error message, and returns so
				// that the final true is not written a second time.
				resultFileWriter.append(String.valueOf(true));
				resultFileWriter.append("An error occurred while dropping the reorg input table "
						+ dbReorg.getInputTableName() + ": " + e.getMessage());
				return;
			}
		}
		resultFileWriter.append(String.valueOf(true));
	}

	/**
	 * The writer must be set before execute, which appends to it on every path.
	 */
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
