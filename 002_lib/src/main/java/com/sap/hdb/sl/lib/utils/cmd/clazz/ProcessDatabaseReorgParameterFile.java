/*
 * Copies a table placement parameter file into a temporary file, rewritten to suit the connected
 * database, and reports which file path to use through the result file. execute first looks for a
 * volume flagged as a liveCache store to learn its public host name. It then derives a schema
 * version from _SYS_REPO.SCHEMAVERSION; failing that, it uses the existence of SYS.TABLE_PLACEMENT
 * (treated as 40), then the columns of _SYS_RT.TABLE_PLACEMENT. A version below 21, or no
 * detectable object, reports the original path unchanged. Otherwise each line goes through a
 * header state machine and through placeholder and column-name substitutions before it is written
 * out.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseCatalogObject;
import com.sap.hdb.sl.lib.instance.DatabaseTable;
import com.sap.hdb.sl.lib.instance.DatabaseView;
import com.sap.hdb.sl.lib.instance.DatabaseVolume;
import com.sap.hdb.sl.lib.instance.DatabaseVolumeFactory;
import com.sap.hdb.sl.lib.instance.DatabaseVolumeList;
import com.sap.hdb.sl.lib.instance.FileParameter;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares the table placement parameter file for the reorganization scripts.
 * 
 * A header enclosed by [BEGIN HEADER] and [END HEADER] is turned into a comment block,
 * the placeholders are replaced and the column name INITIAL_PARTITIONS / INITAL_PARTITIONS
 * is adapted to the schema version of the SAP HANA database.
 * The path of the processed file is written to the result file.
 */
public class ProcessDatabaseReorgParameterFile implements CmdClazz {
	/**
	 * Schema and object names from which the catalog objects probed for the placement format are
	 * built.
	 */
	public static final String SYS = "SYS";
	public static final String SYS_RT = "_SYS_RT";
	public static final String PUBLIC = "PUBLIC";
	public static final String TABLE_PLACEMENT = "TABLE_PLACEMENT";

	/**
	 * Replaced in every non-header line by the SQL user's name.
	 */
	private static final String PLACEHOLDER = "$$PLACEHOLDER";
	
	// replaced by the public host name of the liveCache node
	private static final String PLACEHOLDER_LC = "$$LIVECACHE_PLACEHOLDER";
	
	/**
	 * Column spelling used for schema versions 24 and above; the misspelled one below is used for
	 * 21 to 23.
	 */
	private static final String INITIAL_PARTITIONS = "INITIAL_PARTITIONS";
	private static final String INITAL_PARTITIONS_NO_I = "INITAL_PARTITIONS";
	private static final String END_HEADER = "[END HEADER]";
	private static final String BEGIN_HEADER = "[BEGIN HEADER]";
	/**
	 * A marker matches a whole line, with an optional leading '--' and surrounding whitespace;
	 * group 2 is the bare marker, so '-- [BEGIN HEADER]' yields '[BEGIN HEADER]'.
	 */
	private static final Pattern BEGIN_HEADER_PATTERN = Pattern.compile("\\s*(--)?\\s*(" + Pattern.quote(BEGIN_HEADER) + ")\\s*");
	private static final Pattern END_HEADER_PATTERN = Pattern.compile("\\s*(--)?\\s*(" + Pattern.quote(END_HEADER) + ")\\s*");
	/**
	 * Group 3 holds the digits and group 2 the whole 'VERSION n' text; '-- VERSION 3' gives 3 and
	 * 'VERSION 3'.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("\\s*(--)?\\s*(VERSION ([0-9]+))\\s*");
	/**
	 * Both parts are optional, so any line read by readLine matches; this pattern strips a leading
	 * '--' from ordinary header lines.
	 */
	private static final Pattern HEADER_PATTERN = Pattern.compile("\\s*(--)?\\s*(.*)");

	/**
	 * Finds the older UPSERT form against _SYS_RT.TABLE_PLACEMENT, with or without quoted
	 * identifiers, anywhere in a line.
	 */
	private static final Pattern SYS_RT_TABLE_PLACEMENT_PATTERN = Pattern.compile("UPSERT\\s+\"?_SYS_RT\"?\\.\"?TABLE_PLACEMENT\"?");

	private ResultFileWriter resultFileWriter;

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser = null;
	private JdbcDriver jdbcDriver = null;
	/**
	 * Created lazily in execute and kept for later calls.
	 */
	private JdbcConnection connection = null;
	/**
	 * The input is only read; the rewritten copy goes to a temporary file.
	 */
	private File parameterFile = null;

	/**
	 * Use the factory to get the instance.
	 */
	protected ProcessDatabaseReorgParameterFile() {
		// Get the instance from the factory.
	}

	@Override
	public void setArguments(final CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		// The value is cast without a check, so the map must hold a FileParameter under this key.
		final FileParameter fileParameter = (FileParameter) parameters.get(CmdClazzParameterName.DATABASE_REORG_PARAMETER_FILE);
		this.parameterFile = fileParameter.getFile();
	}

	/**
	 * @throws HdbException
	 */
	@Override
	public void execute() {
		// set the connection to the database
		if (null == this.connection) {
			// The connection wrapper is created once; the volume lookup below uses it before the
			// system user is set on it.
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}

		// Get the units of the database to get the hostname of the unit of type livecache
		final DatabaseVolumeList volumeList = DatabaseVolumeFactory.getInstance(this.connection, this.systemUser);
		// Stays null when no volume is a liveCache store; only the first such volume's host is
		// used.
		String liveCacheHostName = null;
		for (final DatabaseVolume volume : volumeList) {
			if (volume.getIsLiveCacheStore()) {
				liveCacheHostName = this.database.getPublicNameForHost(this.connection, this.systemUser, volume.getHostname().get());
				break;
			}
		}
		
		// Get the user provided with creating this object.
		this.connection.setConnectUser(this.systemUser);

		// Create the connection
		Connection conn = this.connection.getConnection();
		// The view is checked before the version query because it serves both as a fallback
		// version source and as the switch for the line rewriting rule.
		final DatabaseView sysTablePlacement = new DatabaseView(SYS, TABLE_PLACEMENT);
		final boolean sysTablePlacementExists = sysTablePlacement.exists(conn);

		// Assigned on every branch that continues; the other branches return or throw.
		int dbSchemaVersion;

		// Get schema version
		PreparedStatement schemaVersionStatement = null;
		ResultSet schemaVersionResultSet = null;

		try {
			// Only the first row with SCHEMA_TYPE 'rt' is examined.
			schemaVersionStatement = conn.prepareStatement("SELECT * FROM \"_SYS_REPO\".\"SCHEMAVERSION\" WHERE \"SCHEMA_TYPE\"='rt'");
			schemaVersionResultSet = schemaVersionStatement.executeQuery();
			if (schemaVersionResultSet.next()) {
				LogFactory.writeLogEntry(getClass(), "Found _SYS_REPO.SCHEMAVERSION.");
				final int isConsistent = schemaVersionResultSet.getInt("IS_CONSISTENT");
				// IS_CONSISTENT 0 aborts the run; any other value passes.
				if (isConsistent == 0) {
					LogFactory.writeLogEntry(getClass(), "IS_CONSISTENT: " + isConsistent);
					throw new HdbException("The SAP HANA runtime schema is not consistent. Please check your database configuration.");
				}
	
				final String dbSchemaRelease = schemaVersionResultSet.getString("DB_SCHEMA_RELEASE");
				// Only the exact release string '1.00' is accepted; a null release also fails
				// here.
				if (!"1.00".equals(dbSchemaRelease)) {
					LogFactory.writeLogEntry(getClass(), "DB_SCHEMA_RELEASE: " + dbSchemaRelease);
					throw new HdbException("The SAP HANA release " + dbSchemaRelease + " is not supported by this installer.");
				}
	
				dbSchemaVersion = schemaVersionResultSet.getInt("DB_SCHEMA_VERSION");
	
				// For example, version 20 reports the original file path and returns, while 21
				// continues to the rewrite.
				if (dbSchemaVersion < 21) {
					LogFactory.writeLogEntry(getClass(), "The DB schema version is " + dbSchemaVersion + ". No processing of the parameter file is necessary.");
					// don't forget to add the original table placement file to the result file.
					this.resultFileWriter.append(this.parameterFile.getAbsolutePath());
					return;
				}
			} else if (sysTablePlacementExists) {
				// The TABLE_PLACEMENT view exists in the 'SYS' schema, treat it as schema version 40.
				LogFactory.writeLogEntry(getClass(),
						"Found view "
								+ sysTablePlacement.getFullName()
								+ ".");
				// The value 40 is not compared again; because sysTablePlacementExists is true, the
				// rewrite loop takes its old-format check branch instead of renaming columns.
				dbSchemaVersion = 40;
			} else {
				final DatabaseTable sysRtTablePlacement = new DatabaseTable(SYS_RT, TABLE_PLACEMENT);
				LogFactory.writeLogEntry(getClass(), "No result was returned when querying for the schema version. Checking " + sysRtTablePlacement.getFullName());
				// Yields 23 or 25 from the column names of _SYS_RT.TABLE_PLACEMENT, or -1 when
				// that table is absent.
				dbSchemaVersion = checkDatabaseObjects(conn, sysRtTablePlacement);
				// -1 means no version source was found, so the original file is reported
				// unchanged.
				if(dbSchemaVersion == -1){
					this.resultFileWriter.append(this.parameterFile.getAbsolutePath());
					return;
				}
			}
		} catch (final SQLException e) {
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(schemaVersionResultSet);
			IOUtils.closeQuietly(schemaVersionStatement);
			// The connection is closed here; the file processing below needs no database access.
			IOUtils.closeQuietly(conn);
		}

		// Read parameter file, convert the header and replace the placeholders
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			// The temp name starts with the parameter file's name; createTempFile throws
			// IllegalArgumentException if that name is shorter than three characters.
			final File temp = File.createTempFile(this.parameterFile.getName(), ".txt");
			br = new BufferedReader(new FileReader(this.parameterFile));
			bw = new BufferedWriter(new FileWriter(temp));

			String line;
			boolean header = false;
			boolean endHeader = false;
			while (null != (line = br.readLine())) {
				if (header) {
					final Matcher versionMatcher = VERSION_PATTERN.matcher(line);
					final Matcher endHeaderMatcher = END_HEADER_PATTERN.matcher(line);
					final Matcher headerMatcher = HEADER_PATTERN.matcher(line);

					// Order matters: the VERSION and END checks come before the catch-all header
					// pattern, which matches any line.
					if (versionMatcher.matches()) {
						// Get version of the parameter file
						try {
							// The digits can still overflow int, as in 'VERSION 99999999999'; that
							// is only logged, and the line is kept either way.
							final int version = Integer.parseInt(versionMatcher.group(3));
							LogFactory.writeLogEntry(getClass(), "Reorg parameter version " + version);
						} catch (final NumberFormatException e) {
							LogFactory.writeLogEntry(getClass(), "Invalid version line: " + line + ". Expected 'VERSION [0-9]+'. Error message: " + e.getMessage());
						}
						// Header lines become ' * text' inside a block comment; for example, '--
						// VERSION 2' becomes ' * VERSION 2'.
						line = " * " + versionMatcher.group(2);
					} else if (endHeaderMatcher.matches()) {
						header = false;
						endHeader = true;
						line = " * " + endHeaderMatcher.group(2);
					} else if (headerMatcher.matches()) {
						line = " * " + headerMatcher.group(2);
					} else {
						// header lines that do not match any of the above patterns are copied
						// with a leading '*' because every header line has to start with it
						line = " * " + line;
					}
				} else {
					final Matcher beginHeaderMatcher = BEGIN_HEADER_PATTERN.matcher(line);

					if (beginHeaderMatcher.matches()) {
						header = true;
						// begin the comment block for the header
						bw.write("/*");
						bw.newLine();
						line = " * " + beginHeaderMatcher.group(2);
					} else {
						// replace $$PLACEHOLDER with the sqlUser
						line = line.replaceAll(Pattern.quote(PLACEHOLDER), Matcher.quoteReplacement(this.sqlUser.getName().get()));
						
						// the liveCache placeholder can only be replaced if a liveCache is found on the SAP HANA database
						if (line.contains(PLACEHOLDER_LC)) {
							// The SQL-user replacement above leaves this token intact, because
							// '$$PLACEHOLDER' is not a substring of '$$LIVECACHE_PLACEHOLDER'. A
							// liveCache placeholder with no liveCache volume fails the run.
							if (liveCacheHostName != null) {
								line = line.replaceAll(Pattern.quote(PLACEHOLDER_LC), liveCacheHostName);
							} else {
								throw new HdbException("A SAP HANA liveCache placeholder was found in the table placement " + "configuration file, but the given SAP HANA database doesn't contain a SAP HANA liveCache node. Please check your database configuration.");	
							}
						}
						// When SYS.TABLE_PLACEMENT exists, no column renaming is done; only lines
						// in the old UPSERT form are rejected.
						if (sysTablePlacementExists) {
							/*
							 * Reject a table placement file in the old format.
							 */
							final Matcher sysRtTablePlacementMatcher = SYS_RT_TABLE_PLACEMENT_PATTERN.matcher(line);
							// find is used instead of matches, so the UPSERT may appear anywhere
							// in the line, with or without quoted identifiers.
							if (sysRtTablePlacementMatcher.find()) {
								throw new HdbException("The table placement file uses an old format ('UPSERT _SYS_RT.TABLE_PLACEMENT' instead of 'ALTER SYSTEM ALTER TABLE PLACEMENT'). Please download the most recent version from the SAP note.");
							}
						} else if (dbSchemaVersion >= 21 && dbSchemaVersion < 24) {
							// for DB schema versions < 24, removed "I" from INITIAL_PARTITIONS
							line = line.replaceAll(Pattern.quote(INITIAL_PARTITIONS), INITAL_PARTITIONS_NO_I);
						} else {
							// for DB schema versions >= 24, adding "I" to INITAL_PARTITIONS
							line = line.replaceAll(Pattern.quote(INITAL_PARTITIONS_NO_I), INITIAL_PARTITIONS);
						}
					}
				}

				// Every line, changed or not, is written with the platform line separator.
				bw.write(line);
				bw.newLine();

				if (endHeader) {
					// end header
					bw.write(" */");
					bw.newLine();
					endHeader = false;
				}
			}
			br.close();

			bw.flush();
			bw.close();

			// Reaching end of file still inside a header means no END marker was found; the temp
			// file is already written but is not reported.
			if (header) {
				throw new HdbException("No '" + END_HEADER + "' was found in the parameter file. Please remove '" + BEGIN_HEADER + "' or add '" + END_HEADER + "'.");
			}

			// save the parameter file
			this.resultFileWriter.append(temp.getAbsolutePath());
		} catch (final FileNotFoundException e) {
			throw new HdbException(e);
		} catch (final IOException e) {
			throw new HdbException(e);
		} finally {
			// A second close after the explicit ones above has no effect; these calls matter when
			// an exception skips the explicit closes.
			IOUtils.closeQuietly(bw);
			IOUtils.closeQuietly(br);
		}
	}

	/**
	 * Returns the schema version derived from the first existing object, or -1 if none exists.
	 */
	private int checkDatabaseObjects(final Connection conn, final DatabaseCatalogObject... objects) throws SQLException {
		// Objects are tried in the given order; with no objects the result stays -1.
		int dbSchemaVersion = -1;
		for (final DatabaseCatalogObject object : objects) {
			dbSchemaVersion = checkDatabaseObject(conn, object);
			if(dbSchemaVersion != -1){
				return dbSchemaVersion;
			}
		}
		return dbSchemaVersion;
	}

	/**
	 * Returns 23 if the object has column INITAL_PARTITIONS, 25 if it has INITIAL_PARTITIONS and
	 * -1 if it is absent; it throws if the object exists with neither column.
	 */
	private int checkDatabaseObject(final Connection conn, final DatabaseCatalogObject object) throws SQLException {
		int dbSchemaVersion = -1;
		PreparedStatement tableExistsStatement = null;
		ResultSet tableExistsResultSet = null;
		PreparedStatement tablePlacementStatement = null;
		ResultSet tablePlacementResultSet = null;

		try {
			if (object.exists(conn)) {
				LogFactory.writeLogEntry(getClass(),
						"Found "
								+ object.getType().name().toLowerCase(Locale.ENGLISH)
								+ " '"
								+ object.getFullName()
								+ "'.");

				// Only the result metadata is read; no rows are fetched.
				tablePlacementStatement = conn.prepareStatement("SELECT * FROM " + object.getFullNameQuoted() + "");
				tablePlacementResultSet = tablePlacementStatement.executeQuery();

				final ResultSetMetaData tablePlacementMetaData = tablePlacementResultSet.getMetaData();
				boolean initalPartitionsFound = false;
				boolean initialPartitionsFound = false;

				for (int i = 1; i <= tablePlacementMetaData.getColumnCount(); i++) {
					final String columnName = tablePlacementMetaData.getColumnName(i);
					if (INITAL_PARTITIONS_NO_I.equals(columnName)) {
						initalPartitionsFound = true;
					} else if (INITIAL_PARTITIONS.equals(columnName)) {
						initialPartitionsFound = true;
					}
				}

				// If both spellings are present, the misspelled one wins and gives 23.
				if (initalPartitionsFound) {
					// 23 lies in the 21 to 23 range, so lines get INITAL_PARTITIONS; 25 leads to
					// INITIAL_PARTITIONS.
					dbSchemaVersion = 23;
				} else if (initialPartitionsFound) {
					dbSchemaVersion = 25;
				} else {
					throw new HdbException(
							"Neither column '"
									+ INITAL_PARTITIONS_NO_I
									+ "' nor column '"
									+ INITIAL_PARTITIONS
									+ "' was found in "
									+ object.getType().name().toLowerCase(Locale.ENGLISH)
									+ " "
									+ object.getFullName()
									+ ".");
				}
			} else {
				LogFactory.writeLogEntry(getClass(),
						object.getType().name().toLowerCase(Locale.ENGLISH)
								+ " '"
								+ object.getFullName() + "' not found.");
				return -1;
			}
		} finally {
			IOUtils.closeQuietly(tableExistsResultSet);
			IOUtils.closeQuietly(tablePlacementResultSet);
			IOUtils.closeQuietly(tableExistsStatement);
			IOUtils.closeQuietly(tablePlacementStatement);
		}
		return dbSchemaVersion;
	}

	@Override
	public void setResultFileWriter(final ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
