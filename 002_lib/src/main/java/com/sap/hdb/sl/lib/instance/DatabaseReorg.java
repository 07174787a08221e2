/*
 * Runs a HANA landscape redistribution through a per-instance input table and the REORG_*
 * procedures and views, and separately applies table group classifications read from a file. The
 * instance holds one generated input table name: fillReorgTable creates and fills it, generatePlan
 * passes it to REORG_GENERATE, executePlan starts the plan and returns its id, and
 * waitForReorgCompletion and getFailedTables follow that id. dropInputTable removes the table and
 * nulls the name. Every public method except getInputTableName then fails its state check.
 * addTableClassifications runs one task per file line on a thread pool, each task with its own
 * connection as sqlUser.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class DatabaseReorg
{
	/**
	 * Connect user for the classification tasks; its name also serves as the schema of the input
	 * table and of the tables checked and classified.
	 */
	protected final DatabaseSqlUser sqlUser;
	protected final String schemaName;
	/**
	 * Schema-qualified name of the input table; set to null by dropInputTable, and
	 * assertLegalState treats null as "already dropped".
	 */
	private String reorgTableName;
	/**
	 * Decides which extra options generatePlan puts in front of the table name it passes to
	 * REORG_GENERATE.
	 */
	private HdbVersion databaseVersion;

	public DatabaseReorg(final DatabaseSqlUser sqlUser, final HdbVersion databaseVersion) 
	{
		this.sqlUser = sqlUser;
		this.schemaName = sqlUser.getName().get();
		// The random most significant UUID bits give each instance its own table, e.g. schema
		// SAPABC and bits 0x1a2bL give SAPABC.SWPM_REORG_INPUT_TABLE_1a2b; negative bits give 16
		// hex digits.
		String tableName = this.schemaName + ".SWPM_REORG_INPUT_TABLE_" + Long.toHexString(UUID.randomUUID().getMostSignificantBits());
		// Uppercased with a fixed locale so the hex letters and schema become upper case the same
		// way whatever the default locale is.
		this.reorgTableName = tableName.toUpperCase(Locale.ENGLISH);
		LogFactory.writeLogEntry(getClass(), "Tablename for redistribution input will be: " + this.reorgTableName);
		this.databaseVersion = databaseVersion;
	}

	/**
	 * This method reads table classification data from a specified file and
	 * updates the corresponding table classification information in the database.
	 * 
	 * @param driver
	 *            The JDBC driver used to open a connection per classification task.
	 * @param instance
	 *            The database to which the connections are opened.
	 * @param tableClassificationFile
	 *            The file containing the table classification data.
	 * @param timeout
	 * 		The maximum time in minutes to wait for all table classification tasks to complete.
	 */
	public void addTableClassifications(final JdbcDriver driver, final Database instance, final File tableClassificationFile,
			final long timeout)
	{
		// Checked here too, although classification never touches the input table, so the method
		// is refused after the table is dropped.
		assertLegalState();
		BufferedReader br = null;
		ExecutorService service = null;

		try
		{
			br = new BufferedReader(new FileReader(tableClassificationFile));
			String line;
			// One worker per available processor; every line becomes a task on this pool, so at
			// most that many classification connections are open at once.
			service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			List<Future<TableClassificationTaskResult>> tasks = new ArrayList<Future<TableClassificationTaskResult>>();
			final int numberOfColumns = 4;

			while ((line = br.readLine()) != null)
			{
				final String tableRow = line.trim();
				if (tableRow.isEmpty())
				{
					continue;
				}

				// The limit -1 keeps trailing empty fields, so "T1;;;" still counts as 4 fields
				// and gives a table with nothing to set.
				final String[] csv = tableRow.split(";", -1);

				if (csv.length != numberOfColumns)
				{
					throw new HdbException("Invalid line: " + tableRow + ". A line must have " + numberOfColumns
							+ " fields.");
				}

				// Each task reports failure through its result instead of throwing, so every
				// future completes normally and the caller can name the table that failed.
				Callable<TableClassificationTaskResult> tableClassificationTask = new Callable<TableClassificationTaskResult>()
				{
					@Override
					public TableClassificationTaskResult call() throws Exception
					{
						final String tableName = csv[0].trim(); // getTableName() will return trimmed table name
						TableClassificationTaskResult info = new TableClassificationTaskResult(tableName);
						final String groupName = csv[1].trim();
						final String groupType = csv[2].trim();
						final String groupSubType = csv[3].trim();

						PreparedStatement alterTableStatement = null;
						PreparedStatement checkTableExistenceStatement = null;
						ResultSet checkTableExistenceResultSet = null;
						Connection connection = null;

						try
						{
							// Each task gets its own connection, so no JDBC connection is shared
							// between pool threads; it is closed in the finally block.
							JdbcConnection jdbcConnection = JdbcConnectionFactory.getUniqueInstance(driver, instance);
							jdbcConnection.setConnectUser(sqlUser);
							connection = jdbcConnection.getConnection();

							// Step 1: Check whether a table for which information is available in the table classification file 
							// exists in the database.

							checkTableExistenceStatement = connection
									.prepareStatement("SELECT COUNT(*) FROM \"PUBLIC\".\"M_TABLES\" WHERE SCHEMA_NAME=? AND TABLE_NAME=?");
							checkTableExistenceStatement.setString(1, schemaName);
							checkTableExistenceStatement.setString(2, tableName);
							checkTableExistenceResultSet = checkTableExistenceStatement.executeQuery();

							// COUNT(*) is expected to return exactly one row; no row at all is
							// reported as an error for this table.
							if (checkTableExistenceResultSet.next())
							{
								if (checkTableExistenceResultSet.getInt(1) == 0)
								{
									LogFactory.writeLogEntry(DatabaseReorg.class, "The table '" + tableName + "' was found in file '"
											+ tableClassificationFile.getAbsolutePath() + "' but doesn't exist in the database.");
									// A table in the file but not in the schema is only logged and
									// returns a result without an exception, so it never fails the
									// whole run.
									return info;
								}
							}
							else
							{
								info.setException(new HdbException("An error occurred while determining whether table '" + tableName
										+ "' exists."));
								return info;
							}

							// Step 2: Fire the alter table statement.

							String alterTableStatementString = getAlterTableStatement(tableName, groupType, groupName,
									groupSubType);

							// Null means group type, name and subtype were all empty after
							// trimming; that line is logged and skipped without an error.
							if (alterTableStatementString != null)
							{
								LogFactory.writeLogEntry(DatabaseReorg.class, "Executing statement: " + alterTableStatementString);
								alterTableStatement = connection.prepareStatement(alterTableStatementString);
								alterTableStatement.executeUpdate();
							}
							else
							{
								LogFactory.writeLogEntry(DatabaseReorg.class, "The table classification information for table '" + tableName
										+ "' in file '" + tableClassificationFile.getAbsolutePath() + "' was empty.");
								return info;
							}
						}
						catch (Exception e)
						{
							// Any exception, SQL or otherwise, is stored for the caller, which
							// rethrows only the first one in submission order.
							info.setException(e);
							return info;
						}
						finally
						{
							// Closed in reverse order of opening; the alter statement may still be
							// null when an earlier step returned.
							IOUtils.closeQuietly(checkTableExistenceResultSet);
							IOUtils.closeQuietly(checkTableExistenceStatement);
							IOUtils.closeQuietly(alterTableStatement);
							IOUtils.closeQuietly(connection);
						}
						
						return info;
					}
					
					// Quoted identifiers have embedded double quotes doubled
					private String getAlterTableStatement(String table, String groupType, String groupName, String groupSubType)
					{
						// Builds only the clauses whose values are non-empty, e.g. table A"B with
						// type T, an empty name and subtype S gives ALTER TABLE "A""B" SET GROUP
						// TYPE "T" GROUP SUBTYPE "S".
						if ((groupType == null || groupType.isEmpty()) && (groupName == null || groupName.isEmpty()) && (groupSubType == null || groupSubType.isEmpty()))
						{
							return null;
						}
						else
						{
							// The table is written without a schema, so the database resolves it
							// against the connection's current schema, while the existence check
							// above used schemaName explicitly.
							StringBuilder sb = new StringBuilder("ALTER TABLE \"" + table.replace("\"", "\"\"") + "\" SET");
							
							if (groupType != null && !groupType.isEmpty())
							{
								sb.append(" GROUP TYPE \"").append(groupType.replace("\"", "\"\"")).append("\"");
							}
							if (groupName != null && !groupName.isEmpty())
							{
								sb.append(" GROUP NAME \"").append(groupName.replace("\"", "\"\"")).append("\"");
							}
							if (groupSubType != null && !groupSubType.isEmpty())
							{
								sb.append(" GROUP SUBTYPE \"").append(groupSubType.replace("\"", "\"\"")).append("\"");
							}
							
							return sb.toString();
						}
					}
				};

				// Submission order is kept in tasks so that errors are reported in file order, not
				// in completion order.
				Future<TableClassificationTaskResult> alterTableFuture = service.submit(tableClassificationTask);
				tasks.add(alterTableFuture);
			}
			
			// all tasks submitted, wait for them to finish
			service.shutdown();
			TimeUnit unit = TimeUnit.MINUTES;
			// shutdown lets queued tasks finish, and awaitTermination blocks up to timeout minutes
			// for all of them; false means some were still running.
			boolean terminated = service.awaitTermination(timeout, unit);
			
			if (!terminated) 
			{
				// Tasks still running are not cancelled here; the finally block only calls
				// shutdown again, which does not stop them.
				throw new HdbException("The table classification tasks did not complete within " + timeout + " " + unit.toString().toLowerCase(Locale.ENGLISH));
			}
			
			// rethrow the first exception reported by a task
			for (Future<TableClassificationTaskResult> f : tasks)
			{
				// All tasks have finished, so get does not block; an ExecutionException can only
				// come from a Throwable that is not an Exception, because call catches Exception.
				TableClassificationTaskResult info = f.get();
				Exception e = info.getException();
				
				if (e != null)
				{
					// The first failed line in file order aborts the method, and the other task
					// failures are not reported.
					throw new HdbException("An error occurred during the classification of table '" + info.getTableName() + "': " + e.getMessage(), e);
				}
			}			
		}
		catch (final FileNotFoundException e)
		{
			// If the file cannot be opened, no task was submitted.
			throw new HdbException("Table classification file '" + tableClassificationFile + "' does not exist.", e);
		}
		catch (final IOException e)
		{
			throw new HdbException("Error reading table classification file: " + e.getMessage(), e);
		}
		catch (InterruptedException e) 
		{
			// Restores the interrupt status that awaitTermination cleared before the exception is
			// converted.
			Thread.currentThread().interrupt(); // reset interrupted flag
			throw new HdbException("The current thread was interrupted while waiting for the table classification tasks to complete: " + e.getMessage(), e);
		} 
		catch (ExecutionException e) 
		{
			throw new HdbException("An error occurred while retrieving the result of a table classification task: " + e.getMessage(), e);
		}
		finally 
		{
			if (service != null)
			{
				// Reached also when a malformed line throws partway through the file; tasks for
				// earlier lines keep running after this method has failed.
				service.shutdown();
			}
			IOUtils.closeQuietly(br);
		}
	}
	
	/**
	 * Fill reorg table from a table.csv file
	 * 
	 * @param tableFile
	 *            File containing the table data
	 * @param nw740Format
	 *            boolean on whether to fill reorg input table with additional
	 *            traffic information from file file (if true takes more
	 *            parameters from tableFile)
	 */
	public void fillReorgTable(final Connection connection, final File tableFile, boolean nw740Format)
	{
		// Creates the input table, so it must run before generatePlan. A second call on the same
		// instance tries to create a table name that already exists.
		assertLegalState();

		PreparedStatement createStatement = null;
		PreparedStatement insertStatement = null;
		final int numberOfColumns;

		BufferedReader br = null;

		try
		{
			// The nw740 format carries size and execution statistics per table; the other format
			// supplies only table name and row count.
			if (nw740Format)
			{
				createStatement = connection.prepareStatement("CREATE COLUMN TABLE " + reorgTableName + " (" + "\"SCHEMA\" VARCHAR(256), "
						+ "\"TABLE\" VARCHAR(256), \"ESTIMATED_ROWS\" BIGINT, \"ESTIMATED_SIZE\" BIGINT, "
						+ "\"TOTAL_EXECUTION_TIME\" BIGINT, \"TOTAL_EXECUTION_COUNT\" BIGINT)");
				// The table is created before the file is opened, so a missing or malformed file
				// leaves a created, partly filled table for dropInputTable to remove.
				createStatement.executeUpdate();

				insertStatement = connection.prepareStatement("INSERT INTO " + reorgTableName + " VALUES (?,?,?,?,?,?)");
				// Five fields per line: table name, estimated rows, estimated size, total
				// execution time and total execution count.
				numberOfColumns = 5;
			}
			else
			{
				createStatement = connection.prepareStatement("CREATE COLUMN TABLE " + reorgTableName + " (" + "\"SCHEMA\" VARCHAR(256), "
						+ "\"TABLE\" VARCHAR(256), \"ESTIMATED_ROWS\" BIGINT, \"ESTIMATED_SIZE\" BIGINT)");
				createStatement.executeUpdate();

				insertStatement = connection.prepareStatement("INSERT INTO " + reorgTableName + " VALUES (?,?,?,?)");
				// Two fields per line: table name and estimated rows; the size column gets a
				// constant 0.
				numberOfColumns = 2;
			}

			br = new BufferedReader(new FileReader(tableFile));
			String line;

			while ((line = br.readLine()) != null)
			{
				final String tableRow = line.trim();
				if (tableRow.isEmpty())
				{
					continue;
				}

				// Without a limit, trailing empty fields are dropped, so "T1;5;" counts as 2
				// fields, not 3.
				final String[] csv = tableRow.split(";");

				if (csv.length != numberOfColumns)
				{
					throw new HdbException("Invalid line: " + tableRow + ". A line must have " + numberOfColumns
							+ " fields.");
				}

				for (int i = 0; i < csv.length; i++)
				{
					// Fields are trimmed after the count check, so " T1 ; 5 " gives table T1 and 5
					// rows.
					csv[i] = csv[i].trim();
				}

				// The schema column always holds the connect user's schema, so every listed table
				// is taken to live there.
				insertStatement.setString(1, schemaName);
				insertStatement.setString(2, csv[0]);

				try
				{
					// The error message names the whole line; e.g. "T1;abc" fails here with the
					// parse message for "abc".
					insertStatement.setLong(3, Long.parseLong(csv[1]));
				}
				catch (NumberFormatException e)
				{
					throw new HdbException("Invalid line: " + tableRow + ". Reason: " + e.getMessage());
				}

				if (nw740Format)
				{
					try
					{
						insertStatement.setLong(4, Long.parseLong(csv[2]));
					}
					catch (NumberFormatException e)
					{
						throw new HdbException("Invalid line: " + tableRow + ". Reason: " + e.getMessage());
					}

					try
					{
						insertStatement.setLong(5, Long.parseLong(csv[3]));
					}
					catch (NumberFormatException e)
					{
						throw new HdbException("Invalid line: " + tableRow + ". Reason: " + e.getMessage());
					}

					try
					{
						insertStatement.setLong(6, Long.parseLong(csv[4]));
					}
					catch (NumberFormatException e)
					{
						throw new HdbException("Invalid line: " + tableRow + ". Reason: " + e.getMessage());
					}
				}
				else
				{
					// In the short format the size column is filled with 0, and the statistics
					// columns do not exist.
					insertStatement.setLong(4, 0L);
				}

				// Rows are inserted one statement at a time as the file is read, so an error on
				// line n leaves lines before n in the table.
				insertStatement.executeUpdate();
			}
		}
		catch (final FileNotFoundException e)
		{
			throw new HdbException("Table file '" + tableFile + "' does not exist.", e);
		}
		catch (final IOException e)
		{
			throw new HdbException("Error reading table file: " + e.getMessage(), e);
		}
		catch (final SQLException e)
		{
			// The SQL error code is added to the message so that database errors can be told
			// apart.
			throw new HdbException("Error inserting reorg information into table: " + e.getMessage() + "(Error code: "
					+ e.getErrorCode() + ")", e);
		}
		finally
		{
			// The reader and both statements are closed on every exit; the caller still owns the
			// connection.
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(createStatement);
			IOUtils.closeQuietly(insertStatement);
		}
	}

	/**
	 * Generates the redistribution plan which is needed to execute the
	 * redistribution.
	 * 
	 * @param connection
	 *            Connection to the database for which the plan is generated
	 * @return true if the generated plan is not empty
	 */
	public boolean generatePlan(final Connection connection)
	{
		// Expects the input table to have been filled by fillReorgTable. The plan is stored in the
		// database and read back through REORG_PLAN.
		assertLegalState();
		CallableStatement sqlCommand = null;

		try
		{
			String stmt = "CALL REORG_GENERATE(?,?)";
			sqlCommand = connection.prepareCall(stmt);
			// Very old revisions receive only the input table name.
			String parameters = reorgTableName;

			// Picks the options by version: 1.00.85 gets only the table name, and 1.00.97 or any
			// 2.x gets SCHEMA_NAME in front. Versions that HdbVersionHelper reports as HANA 2
			// SPS03 or later also get ENABLE_MERGE=>FALSE.
			if (databaseVersion.getMajorVersion() > 1
					|| databaseVersion.getMinorVersion() > 0
					|| databaseVersion.getRevision() > 90)
			{
				if (HdbVersionHelper.isBeforeHANA2SP03(databaseVersion))
				{
					parameters = "SCHEMA_NAME=>" + schemaName + ";" + parameters;
				}
				else
				{
					parameters = "ENABLE_MERGE=>FALSE;SCHEMA_NAME=>" + schemaName + ";" + parameters;
				}
			}

			// The first argument is the fixed value 8 and is logged as such.
			sqlCommand.setInt(1, 8);
			sqlCommand.setString(2, parameters);
			LogFactory.writeLogEntry(this.getClass(), "Generating reorg plan: " + stmt);
			LogFactory.writeLogEntry(this.getClass(), "Parameter 1 : 8");
			LogFactory.writeLogEntry(this.getClass(), "Parameter 2 : " + parameters);
			sqlCommand.executeUpdate();
		}
		catch (final SQLException e)
		{
			throw new HdbException("An error occurred while calling REORG_GENERATE: " + e.getMessage() + "(Error code: "
					+ e.getErrorCode() + ")", e);
		}
		finally
		{
			IOUtils.closeQuietly(sqlCommand);
		}

		// The plan count is read on the same connection right after the call, so an empty plan
		// gives false instead of an error.
		return !isPlanEmpty(connection);
	}

	/**
	 * Counts rows in REORG_PLAN; no row from COUNT(*) is treated as an error, not as "empty".
	 */
	private boolean isPlanEmpty(final Connection connection)
	{
		PreparedStatement statement = null;
		ResultSet result = null;

		try
		{
			statement = connection.prepareStatement("SELECT count(*) FROM REORG_PLAN");
			result = statement.executeQuery();

			if (result.next())
			{
				return result.getInt(1) == 0;
			}
			else
			{
				throw new HdbException("An error occurred while checking for a reorg plan: the result set is empty.");
			}
		}
		catch (SQLException e)
		{
			throw new HdbException("An error occurred while checking the reorg plan status: " + e.getMessage()
					+ "(Error code: " + e.getErrorCode() + ")", e);
		}
		finally
		{
			IOUtils.closeQuietly(result);
			IOUtils.closeQuietly(statement);
		}
	}

	/**
	 * Starts the plan that generatePlan left in the database and returns the reorg id used by
	 * waitForReorgCompletion and getFailedTables.
	 */
	public int executePlan(final Connection connection)
	{
		assertLegalState();
		int reorgId = 0;
		CallableStatement command = null;

		try
		{
			String stmt = "CALL REORG_EXECUTE(?)";
			command = connection.prepareCall(stmt);
			// The id comes back as an INTEGER out parameter and is read only after the call
			// returns; on any SQL error an exception is thrown and no id is returned.
			command.registerOutParameter(1, Types.INTEGER);
			LogFactory.writeLogEntry(this.getClass(), "Executing reorg plan: " + stmt);
			command.executeUpdate();
			reorgId = command.getInt(1);
		}
		catch (final SQLException e)
		{
			throw new HdbException("An error occurred while calling REORG_EXECUTE: " + e.getMessage() + "(Error code: "
					+ e.getErrorCode() + ")", e);
		}
		finally
		{
			IOUtils.closeQuietly(command);
		}

		return reorgId;
	}

	/**
	 * Wait for reorg completion
	 * 
	 * @param connection
	 *            Connection to the database which performs redistributioon
	 * @param reorgId
	 *            Id of the reorg which should be checked
	 * @param timeout
	 *            timeout in seconds
	 */
	public void waitForReorgCompletion(final Connection connection, final int reorgId, final long timeout)
	{
		// Polls the status once per second for at most timeout polls. Only STARTED, in any case,
		// counts as running, so any other status ends the wait without an error, and callers check
		// getFailedTables for table errors.
		assertLegalState();
		String status = getReorgStatus(connection, reorgId);
		int currentTries = 0;

		// With timeout 3 there are at most 3 sleeps and 4 status queries, about 3 seconds plus
		// query time.
		while ("STARTED".equalsIgnoreCase(status) && currentTries < timeout)
		{
			try
			{
				// An interrupt during the sleep restores the interrupt flag and ends the wait with
				// an exception.
				Thread.sleep(1000);
				currentTries++;
			}
			catch (final InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new HdbException("The current thread was interrupted while waiting for reorg completion.", e);
			}

			status = getReorgStatus(connection, reorgId);
		}

		// With timeout 0 the loop never runs, so a status of STARTED on the first query throws at
		// once.
		if (currentTries >= timeout && "STARTED".equalsIgnoreCase(status))
		{
			throw new HdbException(
					"A timeout occurred while waiting for reorg completion. The reorg did not complete within " + timeout
							+ " seconds.");
		}
	}

	/**
	 * Reads the status from the first row for the id; no row means the plan is unknown or cannot
	 * be seen by this connection's user.
	 */
	private String getReorgStatus(final Connection connection, final int reorgId)
	{
		PreparedStatement statement = null;
		ResultSet rs = null;

		try
		{
			statement = connection.prepareStatement("SELECT STATUS FROM REORG_OVERVIEW WHERE REORG_ID=?");
			statement.setInt(1, reorgId);
			rs = statement.executeQuery();

			if (rs.next())
			{
				return rs.getString("STATUS");
			}
			else
			{
				throw new HdbException(
						"No reorg status was found. The plan was either not started or the current user does not have enough access rights.");
			}
		}
		catch (final SQLException e)
		{
			throw new HdbException("An error roccurred while retrieving the status of the current reorg plan: "
					+ e.getMessage() + "(Error code: " + e.getErrorCode() + ")", e);
		}
		finally
		{
			IOUtils.closeQuietly(rs);
			IOUtils.closeQuietly(statement);
		}
	}

	/**
	 * Get all tables that failed during a redistribution and the error message
	 * 
	 * @param connection
	 *            Connection to database to check for failed tables
	 * @param reorgId
	 *            The reorgId which should be checked
	 * @return Map which has table names that failed only with their errors
	 */
	public Map<String, String> getFailedTables(final Connection connection, final int reorgId)
	{
		// Collects every step that has status FAILED for the given reorg id; no failed steps give
		// an empty map.
		assertLegalState();
		Map<String, String> result = new HashMap<>();
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try
		{
			statement = connection
					.prepareStatement("SELECT TABLE_NAME, ERROR FROM REORG_STEPS WHERE REORG_ID=? AND STATUS='FAILED'");
			statement.setInt(1, reorgId);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				String tableName = resultSet.getString("TABLE_NAME");
				final String errorMessage = resultSet.getString("ERROR");
				// Keys are table names, so when a table has several failed steps, the last row
				// read overwrites the earlier ones.
				result.put(tableName, errorMessage);
			}
		}
		catch (final SQLException e)
		{
			throw new HdbException("An error roccurred while retrieving the status of the current reorg plan: "
					+ e.getMessage() + "(Error code: " + e.getErrorCode() + ")", e);
		}
		finally
		{
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}

		return result;
	}

	/**
	 * Drop input table
	 * 
	 * @param connection
	 *            Connection to database which should have the table dropped
	 */
	public void dropInputTable(final Connection connection)
	{
		// Ends the instance's life: after a successful drop, every method guarded by
		// assertLegalState throws IllegalStateException.
		assertLegalState();
		PreparedStatement statement = null;

		try
		{
			// If the drop fails, the name is kept and the exception is thrown before it is
			// cleared, so the drop can be tried again.
			statement = connection.prepareStatement("DROP TABLE " + reorgTableName);
			statement.executeUpdate();
		}
		catch (final SQLException e)
		{
			throw new HdbException("An error roccurred while dropping the input table '" + reorgTableName + "': "
					+ e.getMessage() + "(Error code: " + e.getErrorCode() + ")", e);
		}
		finally
		{
			IOUtils.closeQuietly(statement);
		}
		
		// Null used as a flag that the table has been dropped.
		reorgTableName = null;
	}

	/**
	 * Guards the public operations against use of the input table after dropInputTable has cleared
	 * its name.
	 */
	private void assertLegalState()
	{
		if (reorgTableName == null)
		{
			throw new IllegalStateException("The reorg table has already been dropped.");
		}
	}

	/**
	 * Returns null after dropInputTable, since the name is used as the dropped flag.
	 */
	public String getInputTableName()
	{
		return reorgTableName;
	}
	
	/**
	 * Carries one task's table name and its failure, if any, from a pool thread back to
	 * addTableClassifications.
	 */
	private static class TableClassificationTaskResult
	{
		private final String tableName;
		/**
		 * Null means the line was applied, skipped as missing, or had nothing to set.
		 */
		private Exception exception;
		
		public TableClassificationTaskResult(String tableName)
		{
			this.tableName = tableName;
		}
		
		public String getTableName()
		{
			return tableName;
		}
		
		public Exception getException()
		{
			return exception;
		}
		
		public void setException(Exception exception)
		{
			this.exception = exception;
		}
	}
}
