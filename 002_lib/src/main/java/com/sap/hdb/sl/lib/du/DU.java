package com.sap.hdb.sl.lib.du;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * A delivery unit or plugin installed on the database (see {@link DUReaderDB}), named after the
 * columns of the delivery unit catalog: name, version, support package and patch level. A null
 * field is kept as an empty string.
 */
public class DU {

	/** Delivery unit whose activated roles DU_CHECK grants to the SQL user. */
	public static final String HANA_UMML = "HANA_UMML";

	/** Plugin of liveCache applications. */
	public static final String LCAPPS = "LCAPPS";

	/**
	 * Repository roles of a delivery unit: the activated objects of suffix hdbrole in the packages
	 * that belong to it, named package::object.
	 */
	private static final String ROLES_OF_DU_SQL = "SELECT O.PACKAGE_ID || '::' || O.OBJECT_NAME FROM _SYS_REPO.ACTIVE_OBJECT O"
			+ " JOIN _SYS_REPO.PACKAGE_CATALOG P ON O.PACKAGE_ID = P.PACKAGE_ID"
			+ " WHERE P.DELIVERY_UNIT = ? AND O.OBJECT_SUFFIX = ? ORDER BY 1";

	private static final String GRANT_ACTIVATED_ROLE_SQL = "CALL _SYS_REPO.GRANT_ACTIVATED_ROLE(?, ?)";

	private final String deliveryUnit;
	private final String version;
	private final String versionSp;
	private final String versionPatch;

	public DU(String deliveryUnit, String version, String versionSp, String versionPatch) {
		this.deliveryUnit = null == deliveryUnit ? "" : deliveryUnit;
		this.version = null == version ? "" : version;
		this.versionSp = null == versionSp ? "" : versionSp;
		this.versionPatch = null == versionPatch ? "" : versionPatch;
	}

	public String getDELIVERY_UNIT() {
		return deliveryUnit;
	}

	public String getVERSION() {
		return version;
	}

	public String getVERSION_SP() {
		return versionSp;
	}

	public String getVERSION_PATCH() {
		return versionPatch;
	}

	public DUVersion getDuVersion() {
		return new DUVersion(version, versionSp, versionPatch);
	}

	/**
	 * "version.sp.patch", for example "2.0.3".
	 */
	public String printVersion() {
		return getDuVersion().toString();
	}

	/**
	 * Grants the activated roles of this delivery unit to the SQL user, if this is HANA_UMML and a
	 * user name is given; otherwise nothing happens. Roles the user already holds are skipped.
	 */
	public void grantHANA_UMMLRole(JdbcConnection connection, DatabaseSqlUserName sqlUserName) {
		if (!HANA_UMML.equalsIgnoreCase(deliveryUnit) || null == sqlUserName || null == sqlUserName.get()) {
			return;
		}
		PreparedStatement statement = connection.prepareSQLCommand(ROLES_OF_DU_SQL);
		List<String> roles;
		try {
			statement.setString(1, deliveryUnit);
			statement.setString(2, "hdbrole");
			roles = connection.executeSQLCommand(statement);
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(), "Error during execution of " + ROLES_OF_DU_SQL + " " + e.getMessage());
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(statement);
		}
		if (roles.isEmpty()) {
			LogFactory.writeLogEntry(getClass(), "No roles found in delivery unit " + deliveryUnit + ".");
		}
		for (String role : roles) {
			if (PrivilegesUtils.checkRole(connection, role, sqlUserName.get())) {
				continue;
			}
			LogFactory.writeLogEntry(getClass(), "Granting role " + role + " to " + sqlUserName.get());
			statement = connection.prepareSQLCommand(GRANT_ACTIVATED_ROLE_SQL);
			try {
				statement.setString(1, role);
				statement.setString(2, sqlUserName.get());
				connection.executeSQLCommandNoReslt(statement);
			} catch (SQLException e) {
				LogFactory.writeLogEntry(getClass(), "Error during execution of " + GRANT_ACTIVATED_ROLE_SQL + " " + e.getMessage());
				throw new HdbException(e);
			} finally {
				IOUtils.closeQuietly(statement);
			}
		}
	}
}
