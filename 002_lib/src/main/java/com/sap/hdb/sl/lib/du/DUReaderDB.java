package com.sap.hdb.sl.lib.du;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.HdbVersion;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the delivery units and plugins installed on the database from its catalog, as the user
 * the connection is set to.
 * <ul>
 * <li>Delivery units: _SYS_REPO.DELIVERY_UNITS, one row per unit with DELIVERY_UNIT, VERSION,
 * VERSION_SP and VERSION_PATCH.</li>
 * <li>Plugins: SYS.M_PLUGIN_MANIFESTS, rows of PLUGIN_NAME, KEY and VALUE; the row with KEY
 * fullversion holds the plugin's version in the database's own form (see {@link HdbVersion}), for
 * example 2.00.045.01.1234567890. It becomes version 2.0, SP 45, patch 1.</li>
 * </ul>
 * Both lists are new, modifiable lists sorted by name.
 */
public class DUReaderDB {

	private static final String DUS_SQL = "SELECT DELIVERY_UNIT, VERSION, VERSION_SP, VERSION_PATCH FROM _SYS_REPO.DELIVERY_UNITS ORDER BY DELIVERY_UNIT";

	private static final String PLUGINS_SQL = "SELECT PLUGIN_NAME, VALUE FROM SYS.M_PLUGIN_MANIFESTS WHERE KEY = ? ORDER BY PLUGIN_NAME";

	private static final String PLUGIN_EXISTS_SQL = "SELECT COUNT(*) FROM SYS.M_PLUGIN_MANIFESTS WHERE PLUGIN_NAME = ?";

	private static final String FULLVERSION = "fullversion";

	private DUReaderDB() {
	}

	public static List<DU> listDUs(JdbcConnection connection) {
		List<DU> dus = new ArrayList<>();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.prepareSQLCommand(DUS_SQL);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				dus.add(new DU(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4)));
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(DUReaderDB.class, "Error during execution of " + DUS_SQL + " " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}
		LogFactory.writeLogEntry(DUReaderDB.class, "Delivery units on the database: " + dus.size());
		return dus;
	}

	public static List<DU> listPlugins(JdbcConnection connection) {
		List<DU> plugins = new ArrayList<>();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.prepareSQLCommand(PLUGINS_SQL);
			statement.setString(1, FULLVERSION);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				HdbVersion version = new HdbVersion(resultSet.getString(2));
				plugins.add(new DU(resultSet.getString(1), version.getMajorVersion() + "." + version.getMinorVersion(),
						String.valueOf(version.getRevision()), String.valueOf(version.getSubRevision())));
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(DUReaderDB.class, "Error during execution of " + PLUGINS_SQL + " " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}
		LogFactory.writeLogEntry(DUReaderDB.class, "Plugins on the database: " + plugins.size());
		return plugins;
	}

	/**
	 * True when the plugin has at least one manifest row. The name must match exactly.
	 */
	public static boolean pluginExists(JdbcConnection connection, String pluginName) {
		PreparedStatement statement = connection.prepareSQLCommand(PLUGIN_EXISTS_SQL);
		try {
			statement.setString(1, pluginName);
			List<String> result = connection.executeSQLCommand(statement);
			return !result.isEmpty() && Integer.parseInt(result.get(0)) > 0;
		} catch (SQLException e) {
			LogFactory.writeLogEntry(DUReaderDB.class, "Error during execution of " + PLUGIN_EXISTS_SQL + " " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(statement);
		}
	}
}
