package com.sap.hdb.sl.lib.hdi;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.utils.IOUtils;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.HDICreateContainerGroupAddPrivilegesSQLs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the HDI commands: SAP_BASIS release, HTA lookups, container group privileges
 * and the container info file that HDI_MIGRATE writes on the source.
 */
public class HDIHelper {

	/**
	 * HTA configuration table in the ABAP schema; its HDI_CONTAINER_GROUP row names the group.
	 */
	static String HTA_TABLE = "CTS_HOT_CONFIG";

	/**
	 * First line of the container info file, followed by one container name per line.
	 */
	static String CONTAINER_GROUP_KEY = "HDI_CONTAINER_GROUP=";

	private HDIHelper() {
	}

	/**
	 * The SAP_BASIS release as text, mapped to the On Premise release; "0" when it is unknown.
	 */
	public static String checkCVERSBasis(JdbcConnection connection, DatabaseSqlUser sqlUser) {
		// Connected as the user even when the release is already known, since callers go on
		// reading the user's tables.
		connection.setConnectUser(sqlUser);
		return String.valueOf(BasisUtils.checkCVERSBasisRelease(connection, sqlUser));
	}

	/**
	 * True when the table exists in the schema of the current user.
	 */
	public static boolean tableExists(JdbcConnection connection, String tableName) {
		return BasisUtils.tableExists(tableName, connection);
	}

	/**
	 * Parses the release and applies {@link #sapBasisNeedsHdi(int)}. A null or non-numeric
	 * release gives false.
	 */
	public static boolean sapBasisNeedsHdi(String versionStr) {
		int version = 0;
		try {
			version = Integer.parseInt(versionStr);
		} catch (NumberFormatException e) {
			LogFactory.writeLogEntry(HDIHelper.class, "Could not parse SAP_BASIS release to int, read from CVERS " + versionStr);
			return false;
		}
		return sapBasisNeedsHdi(version);
	}

	/**
	 * True for the releases 752 to 759 and for 769 or higher.
	 */
	public static boolean sapBasisNeedsHdi(int version) {
		return (version >= 752 && version <= 759) || version >= 769;
	}

	/**
	 * Grants the container group API privileges of HDICreateContainerGroupAddPrivilegesSQLs to the
	 * user, on the connection's current (system) user. Returns 0 when the grant procedure returns
	 * a non-negative code, otherwise its negative return code (-1 when the call itself fails).
	 */
	public static int grantPrivileges(JdbcConnection connection, String containerGroupName, DatabaseSqlUser sqlUser) {
		String grantee = escapeLiteral(sqlUser.getName().get());

		// #PRIVILEGES is a local temporary table, so the list and the call run in one session.
		for (String sql : HDICreateContainerGroupAddPrivilegesSQLs.getSqlList()) {
			connection.executeSQLCommand(sql.replace("<SAPSID>", grantee));
		}

		String call = HDICreateContainerGroupAddPrivilegesSQLs.GRANT_PRIVILEGES_SQL_GRANT_CONTAINER_GROUP_API_PRIVILEGES
				.replace("<group name>", escapeLiteral(containerGroupName));
		int rc = -1;
		CallableStatement cs = null;
		try {
			LogFactory.writeLogEntry(HDIHelper.class, "Run SQL command: " + call);
			cs = connection.getConnection().prepareCall("{" + call + "}");
			cs.registerOutParameter(1, Types.NVARCHAR);
			cs.execute();
			rc = cs.getInt(1);

			ResultSet rs = cs.getResultSet();
			if (null != rs) {
				while (rs.next()) {
					LogFactory.writeLogEntry(HDIHelper.class, rs.getString("MESSAGE"));
				}
			}
			cs.close();
		} catch (SQLException e) {
			LogFactory.writeLogEntry(HDIHelper.class, "Error during execution of SQL command: " + call + " " + e.getMessage());
			rc = -1;
		} finally {
			if (null != cs) {
				try {
					cs.close();
				} catch (SQLException e) {
					LogFactory.writeLogEntry(HDIHelper.class, "Could not close statement: " + e.getMessage());
				}
			}
		}
		connection.executeSQLCommand("DROP TABLE #PRIVILEGES", true);

		if (rc < 0) {
			LogFactory.writeLogEntry(HDIHelper.class, "Could not grant privileges on HDI container group " + containerGroupName
					+ " to " + sqlUser.getName().get() + ". rc=" + rc);
			return rc;
		}
		return 0;
	}

	/**
	 * The container group named in the HTA table of the current user, or null when the table or
	 * the row is missing.
	 */
	public static String findContainerGroupNameFromHtaTable(JdbcConnection connection) {
		if (!tableExists(connection, HTA_TABLE)) {
			return null;
		}
		List<String> result = connection.executeSQLCommand("SELECT VALUE from CTS_HOT_CONFIG WHERE NAME = 'HDI_CONTAINER_GROUP'");
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * The physical container names the HTA maps the logical containers to (CTS_AMHC_MAP of the
	 * current user).
	 */
	public static List<String> readContainersFromHTA(JdbcConnection connection) {
		return new ArrayList<String>(connection.executeSQLCommand("SELECT PHYSICAL_CONTAINER_NAME FROM CTS_AMHC_MAP"));
	}

	/**
	 * The group of the "HDI_CONTAINER_GROUP=&lt;name&gt;" line, or null when the file or the line is
	 * missing or the name is empty.
	 */
	public static String getContainerGroupFromContainerInfoFile(File containerInfoFile) {
		for (String line : readContainerInfoFile(containerInfoFile)) {
			if (line.startsWith(CONTAINER_GROUP_KEY)) {
				String name = line.substring(CONTAINER_GROUP_KEY.length()).trim();
				return name.isEmpty() ? null : name;
			}
		}
		return null;
	}

	/**
	 * Every other non-empty line of the container info file, in file order.
	 */
	public static List<String> getContainersFromContainerInfoFile(File containerInfoFile) {
		List<String> containers = new ArrayList<String>();
		for (String line : readContainerInfoFile(containerInfoFile)) {
			if (!line.startsWith(CONTAINER_GROUP_KEY)) {
				containers.add(line);
			}
		}
		return containers;
	}

	/**
	 * The HDI_CONTAINER_GROUP_NAME parameter when given, otherwise the group from the HTA table
	 * (null when none is found).
	 */
	public static String getContainerGroupName(JdbcConnection connection, CmdClazzParameterMap parameters) {
		if (parameters.containsKey(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME)) {
			return parameters.get(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME).getValue();
		}
		String containerGroupName = findContainerGroupNameFromHtaTable(connection);
		if (null == containerGroupName) {
			LogFactory.writeLogEntry(HDIHelper.class, "Could not find HDI container group for user " + connection.getConnectUser().getName().get());
		}
		return containerGroupName;
	}

	/**
	 * The containers of the group from {@link #getContainerGroupName}, read from the group's
	 * M_CONTAINERS view, on which grantPrivileges gives the user SELECT; empty without a group.
	 */
	public static List<String> getHdiContainers(JdbcConnection connection, CmdClazzParameterMap parameters) {
		List<String> containers = new ArrayList<String>();
		String containerGroupName = getContainerGroupName(connection, parameters);
		if (null == containerGroupName) {
			return containers;
		}
		containers.addAll(connection.executeSQLCommand("SELECT CONTAINER_NAME FROM " + quoteIdentifier("_SYS_DI#" + containerGroupName) + ".M_CONTAINERS"));
		return containers;
	}

	/**
	 * Trimmed non-empty lines; a missing file gives none.
	 */
	private static List<String> readContainerInfoFile(File containerInfoFile) {
		List<String> lines = new ArrayList<String>();
		if (!containerInfoFile.isFile()) {
			LogFactory.writeLogEntry(HDIHelper.class, "File " + containerInfoFile + " not found.");
			return lines;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(containerInfoFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			throw new HdbException("Could not read " + containerInfoFile + ": " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return lines;
	}

	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
