/*
 * Removes an SQL user and what belongs to it, in a fixed order. First the user itself if it
 * exists, then distribution for the schema named after the user, then the schema mappings that
 * point at the user, and last the table placement entries for that schema. setArguments prepares a
 * DisableDistribution helper from a copy of the parameters. execute uses one connection for every
 * step, either injected through setJdbcConnection or created on first use. Nothing is written to a
 * result file.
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
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SchemaMapping;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Drop all resources of a SQL user in the relational database.
 */
public class DropDatabaseSqlUser implements CmdClazz {

	private JdbcDriver jdbcDriver = null;
	private DatabaseSqlUser sqlUser = null;
	private DatabaseSystemUser systemUser = null;
	private Database database = null;
	private JdbcConnection connection = null;
	private DisableDistribution disableDistribution = null;

	protected DropDatabaseSqlUser() {
	}

	/**
	 * @see CmdClazz#setArguments(CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		// The copy leaves the caller's map unchanged while SCHEMA_NAME is set to the SQL user name
		// parameter, so the helper works on the schema that has the user's name.
		CmdClazzParameterMap disableDistributionParameters = new CmdClazzParameterMap();
		disableDistributionParameters.putAll(parameters);
		disableDistributionParameters.put(CmdClazzParameterName.SCHEMA_NAME,
				disableDistributionParameters.get(CmdClazzParameterName.DATABASE_SQL_USER_NAME));
		this.disableDistribution = new DisableDistribution();
		disableDistribution.setArguments(disableDistributionParameters);
	}

	/**
	 * @see CmdClazz#execute()
	 */
	@Override
	public void execute() {
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}

		// Drop SQL user and SQL user related resources
		if (this.sqlUser.exists(connection, systemUser)) {
			this.sqlUser.dropUser(connection, systemUser);
		} else {
			LogFactory.writeLogEntry(this.getClass(),
					this.sqlUser.getName() + " User does not exist or is already deleted.");
		}
		
		disableDistribution.execute();

		// Drop schema mappings of the SQL user
		SchemaMapping schemaMapping = new SchemaMapping(connection, systemUser);
		Map<String, DatabaseSqlUser> userMappingsFromDatabase = schemaMapping.getMappingsForUserFromDatabase(sqlUser);
		
		for(Map.Entry<String, DatabaseSqlUser> entry : userMappingsFromDatabase.entrySet()) {
			// Only entries whose mapped user name equals the SQL user's name are deleted; other
			// entries returned by the lookup are kept.
			if(entry.getValue().getName().get().equals(sqlUser.getName().get())) {
				schemaMapping.deleteMapping(entry.getKey(), entry.getValue());
			}
		}

		// The placement statements below take no user argument, so the system user is set as the
		// connection's connect user first.
		connection.setConnectUser(systemUser);
		
		// delete table placement information
		DatabaseView sysTablePlacement = new DatabaseView("SYS", "TABLE_PLACEMENT");
		// When the SYS.TABLE_PLACEMENT view exists, each placement row for the schema is unset
		// with ALTER SYSTEM. Otherwise the rows are deleted directly from the
		// _SYS_RT.TABLE_PLACEMENT table.
		if (sysTablePlacement.exists(connection)) {
			PreparedStatement selectStatement = null;
			ResultSet resultSet = null;
			try {
				selectStatement = connection.prepareSQLCommand("SELECT \"SCHEMA_NAME\", \"TABLE_NAME\", \"GROUP_TYPE\", \"SUBTYPE\", \"GROUP_NAME\" "
						+ "FROM " + sysTablePlacement.getFullNameQuoted() + " WHERE \"SCHEMA_NAME\"=?");
				
				selectStatement.setString(1, this.sqlUser.getName().get());
				resultSet = selectStatement.executeQuery();
				while (resultSet.next()) {
					PreparedStatement alterStatement = null;
					try {
						// One statement is built per row. A row with schema S, table T1, null
						// group type, null subtype and group G1 yields "(SCHEMA_NAME => 'S',
						// TABLE_NAME => 'T1', GROUP_NAME => 'G1') UNSET". Each statement is closed
						// before the next row is read.
						alterStatement = connection.prepareSQLCommand("ALTER SYSTEM ALTER TABLE PLACEMENT " +
								"(SCHEMA_NAME => '" + escape(resultSet.getString(1)) + "'" +
										placementParameter("TABLE_NAME", resultSet.getString(2)) +
										placementParameter("GROUP_TYPE", resultSet.getString(3)) +
										placementParameter("SUB_TYPE", resultSet.getString(4)) +
										placementParameter("GROUP_NAME", resultSet.getString(5)) + ") UNSET");
						alterStatement.executeUpdate();
					} finally {
						IOUtils.closeQuietly(alterStatement);
					}
				}
			} catch (SQLException e) {
				// Any SQLException from the query or an ALTER stops the loop and is rethrown as
				// HdbException after the result set and query are closed.
				throw new HdbException("An error occurred while removing the table placement information: " + e.getMessage(), e);
			} finally {
				IOUtils.closeQuietly(resultSet);
				IOUtils.closeQuietly(selectStatement);
			}
		} else {
			deleteTablePlacementInformation(new DatabaseTable("_SYS_RT", "TABLE_PLACEMENT"));
		}
	}

	/**
	 * Deletes every row of the given table whose schema is the SQL user's name. It logs and
	 * returns false when the object is missing, and returns true once the delete has run.
	 */
	private boolean deleteTablePlacementInformation(DatabaseCatalogObject object) {

		if (!object.exists(connection)) {
			LogFactory.writeLogEntry(this.getClass(), "The " + object.getType().name().toLowerCase(Locale.ENGLISH)
					+ " " + object.getFullName() + " doesn't exist.");
			return false;
		}

		PreparedStatement statement = null;
		try {
			statement = connection
					.prepareSQLCommand("DELETE FROM " + object.getFullNameQuoted() + " WHERE \"SCHEMA_NAME\"=?");
			statement.setString(1, this.sqlUser.getName().get());
			connection.executeSQLCommandNoReslt(statement);
		} catch (SQLException e) {
			throw new HdbException(
					"An error occurrend while removing the table placement information: " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(statement);
		}
		return true;

	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
	}

	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
	
	// Returns ", NAME => 'value'" for a placement parameter, or nothing when the value is NULL
	private String placementParameter(String name, String value) {
		return null == value ? "" : ", " + name + " => '" + escape(value) + "'";
	}

	// Doubles single quotes for use inside an SQL string literal
	private String escape(String value) {
		// Pattern.quote makes the quote match literally, so for example it's becomes it''s.
		return value.replaceAll(Pattern.quote("'"), "''");
	}

}
