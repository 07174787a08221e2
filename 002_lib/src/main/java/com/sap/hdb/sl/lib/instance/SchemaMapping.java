/*
 * Reads, adds and removes rows in the schema mapping table, where each row pairs an authoring
 * schema with a physical schema named after a SQL user. The constructor binds the system user to
 * the shared connection, so every later statement here runs as that user. Lookups return maps
 * keyed by authoring schema, and both exists checks load the whole table on each call. Each method
 * prepares its own statement, closes it in finally and turns SQLException into HdbException.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SchemaMapping {
	
	public final static String SCHEMA_MAPPING_TABLE = "_SYS_BI.M_SCHEMA_MAPPING";
	
	private JdbcConnection connection = null;
	
	public SchemaMapping(JdbcConnection connection, DatabaseSystemUser systemUser) {
		this.connection = connection;
		this.connection.setConnectUser(systemUser);
	}
	
	public boolean exists(String authoringSchema) {
		boolean exists = false;
		Map<String, DatabaseSqlUser> allMappings = getAllMappingsFromDatabase();
		if (allMappings.containsKey(authoringSchema)) {
			exists = true;
		}
		return exists;
	}
	
	public void createNewMapping(String authoringSchema, DatabaseSqlUser sqlUser) {
		// Values are bound by position, so the table's first column must be the authoring schema
		// and its second the physical schema; a null authoringSchema fails with
		// NullPointerException at toString.
		PreparedStatement stmt = connection.prepareSQLCommand("INSERT INTO " + SCHEMA_MAPPING_TABLE + " VALUES(?, ?)");
		try {
			stmt.setString(1, authoringSchema.toString());
			stmt.setString(2, sqlUser.getName().get());
			connection.executeSQLCommandNoReslt(stmt);		
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			try { stmt.close(); } catch (SQLException e) { }
		}
	}
	
	public void deleteMapping(String authoringSchema, DatabaseSqlUser sqlUser) {
		// Removes only rows that match both columns; if none match, nothing changes and no error
		// is raised.
		PreparedStatement stmt = connection.prepareSQLCommand("DELETE FROM " + SCHEMA_MAPPING_TABLE + " WHERE AUTHORING_SCHEMA = ? AND PHYSICAL_SCHEMA = ?");
		try {
			stmt.setString(1, authoringSchema.toString());
			stmt.setString(2, sqlUser.getName().get());
			connection.executeSQLCommandNoReslt(stmt);		
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			try { stmt.close(); } catch (SQLException e) { }
		}
	}

	/**
	 * True only when the authoring schema is mapped and the mapped user's name equals the given
	 * name exactly, including case.
	 */
	public boolean exists(String authoringSchema, DatabaseSqlUser sqlUser) {
		boolean exists = false;
		Map<String, DatabaseSqlUser> allMappings = getAllMappingsFromDatabase();
		if (allMappings.containsKey(authoringSchema)) {
			DatabaseSqlUser user = allMappings.get(authoringSchema);
			String name = user.getName().get();

			String theirName = sqlUser.getName().get();
			if (name.equals(theirName)) {
				exists = true;
			}
		}
		return exists;
	}
	
	public Map<String, DatabaseSqlUser> getMappingsForUserFromDatabase(DatabaseSqlUser sqlUser) {
		Map<String, DatabaseSqlUser> userMappings = new HashMap<String, DatabaseSqlUser>();
		
		PreparedStatement stmt = connection.prepareSQLCommand("SELECT AUTHORING_SCHEMA, PHYSICAL_SCHEMA FROM " + SCHEMA_MAPPING_TABLE + " WHERE PHYSICAL_SCHEMA=?");
		try {
			stmt.setString(1, sqlUser.getName().get());
			stmt.execute();
			ResultSet resultSet = stmt.getResultSet();
			// An empty result leaves the map empty; otherwise every row is added, and for a
			// repeated authoring schema the later row replaces the earlier one.
			if (resultSet.next()) {
				do {
					String authoringSchemaString = resultSet.getString(1);
					DatabaseSqlUser user = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName(resultSet.getString(2)));
					userMappings.put(authoringSchemaString, user);
				} while (resultSet.next());
			}
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			try { stmt.close(); } catch (SQLException e) { }
		}
		return userMappings;
	}
	
	public Map<String, DatabaseSqlUser> getAllMappingsFromDatabase() {
		Map<String, DatabaseSqlUser> allKnownMappings = new HashMap<String, DatabaseSqlUser>();
		
		// Reads the table without a filter; results are keyed by authoring schema in the same way
		// as the per-user lookup.
		PreparedStatement stmt = connection.prepareSQLCommand("SELECT AUTHORING_SCHEMA, PHYSICAL_SCHEMA FROM " + SCHEMA_MAPPING_TABLE);
		try {
			stmt.execute();
			ResultSet resultSet = stmt.getResultSet();
			if (resultSet.next()) {
				do {
					String authoringSchemaString = resultSet.getString(1);
					DatabaseSqlUser user = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName(resultSet.getString(2)));
					allKnownMappings.put(authoringSchemaString, user);
				} while (resultSet.next());
			}
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			try { stmt.close(); } catch (SQLException e) { }
		}
		return allKnownMappings;
	}
}
