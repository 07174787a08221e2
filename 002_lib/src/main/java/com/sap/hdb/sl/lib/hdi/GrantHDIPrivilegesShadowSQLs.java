/*
 * Turns an HdiData into an ordered list of SQL statements and writes them to its SQL file. The
 * statements run in this order: create #PRIVILEGES, fill it with the group admin privileges for
 * the shadow user, and grant the group API privileges. Then empty and refill it with the container
 * user privileges, grant them for each container, drop it, and grant four privileges on
 * BIMC_DESCRIPTIONS. Placeholders are filled by plain text replacement. Names placed inside quoted
 * literals have their quotes doubled, while the group name and the shadow name in the GRANT are
 * inserted as they are.
 */
package com.sap.hdb.sl.lib.hdi;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Writes the SQL file that hdbsql runs for GRANT_HDI_PRIVILEGES_SHADOW: the same steps as the
 * command's JDBC path, one statement per line, each ended by ";". hdbsql runs the whole file in
 * one session, which the local temporary table #PRIVILEGES needs.
 */
public class GrantHDIPrivilegesShadowSQLs {

	private static String CREATE_PRIVILEGES = "CREATE LOCAL TEMPORARY TABLE #PRIVILEGES LIKE _SYS_DI.TT_API_PRIVILEGES";
	private static String INSERT_GROUP_ADMIN_PRIVILEGES = "INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) SELECT '<SHADOW>', PRIVILEGE_NAME, OBJECT_NAME FROM _SYS_DI.T_DEFAULT_CONTAINER_GROUP_ADMIN_PRIVILEGES";
	private static String GRANT_CONTAINER_GROUP_API_PRIVILEGES = "CALL _SYS_DI#<GROUP>.GRANT_CONTAINER_GROUP_API_PRIVILEGES( #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, NULL )";
	private static String TRUNCATE_PRIVILEGES = "TRUNCATE TABLE #PRIVILEGES";
	private static String INSERT_CONTAINER_USER_PRIVILEGES = "INSERT INTO #PRIVILEGES ( PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME ) SELECT '<SHADOW>', PRIVILEGE_NAME, OBJECT_NAME FROM _SYS_DI.T_DEFAULT_CONTAINER_USER_PRIVILEGES";
	private static String GRANT_CONTAINER_API_PRIVILEGES = "CALL _SYS_DI#<GROUP>.GRANT_CONTAINER_API_PRIVILEGES( '<CONTAINER>', #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, NULL )";
	private static String DROP_PRIVILEGES = "DROP TABLE #PRIVILEGES";
	private static String GRANT_BIMC_DESCRIPTIONS = "GRANT <PRIVILEGE> ON _SYS_BI.BIMC_DESCRIPTIONS TO <SHADOW>";
	/**
	 * One GRANT statement is written per entry, so four in all.
	 */
	private static String[] BIMC_DESCRIPTIONS_PRIVILEGES = new String[] { "DELETE", "INSERT", "UPDATE", "SELECT" };

	private GrantHDIPrivilegesShadowSQLs() {
	}

	/**
	 * Overwrites hdiData.getSqlFile() with the statements for the shadow user, the container group
	 * and each data and API container.
	 */
	public static void prepareSQL(HdiData hdiData) throws IOException {
		// The false flag truncates an existing file instead of appending to it.
		BufferedWriter writer = new BufferedWriter(new FileWriter(hdiData.getSqlFile(), false));
		try {
			for (String sql : getSqlList(hdiData)) {
				writer.write(sql + ";");
				writer.newLine();
			}
		} finally {
			writer.close();
		}
	}

	private static LinkedList<String> getSqlList(HdiData hdiData) {
		// String.valueOf turns a null name into the text "null" rather than failing.
		String shadow = String.valueOf(hdiData.getShadowUserName());
		String group = String.valueOf(hdiData.getContainerGroupName());
		LinkedList<String> sqls = new LinkedList<String>();

		sqls.add(CREATE_PRIVILEGES);
		// The shadow name sits inside quotes here, so it is escaped: A'B becomes 'A''B'.
		sqls.add(INSERT_GROUP_ADMIN_PRIVILEGES.replace("<SHADOW>", escapeLiteral(shadow)));
		sqls.add(GRANT_CONTAINER_GROUP_API_PRIVILEGES.replace("<GROUP>", group));
		// Emptying the table lets the container user privileges replace the group admin rows
		// before the per-container grants.
		sqls.add(TRUNCATE_PRIVILEGES);
		sqls.add(INSERT_CONTAINER_USER_PRIVILEGES.replace("<SHADOW>", escapeLiteral(shadow)));

		// Data containers come first and API containers after them, and duplicates are kept. The
		// copy leaves hdiData's lists unchanged.
		LinkedList<String> containers = new LinkedList<String>(hdiData.getHdiContainersData());
		containers.addAll(hdiData.getHdiContainersApi());
		for (String container : containers) {
			sqls.add(GRANT_CONTAINER_API_PRIVILEGES.replace("<GROUP>", group).replace("<CONTAINER>", escapeLiteral(container)));
		}

		sqls.add(DROP_PRIVILEGES);
		for (String privilege : BIMC_DESCRIPTIONS_PRIVILEGES) {
			// Here the shadow name is an identifier, not a literal, so it is not escaped.
			sqls.add(GRANT_BIMC_DESCRIPTIONS.replace("<PRIVILEGE>", privilege).replace("<SHADOW>", shadow));
		}
		return sqls;
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
