package com.sap.hdb.sl.lib.abap;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;

public class BasisUtils {
	
	/**
	 * Cached for the whole JVM across calls; zero means the release is not yet known.
	 */
	static int release = 0;
	static String destvers = null;

	/**
	 * Check if a table or a view exists in the database.
	 * 
	 * @param tableName
	 *            table name
	 * @return <code>true</code> if the table exists in the database
	 */
	public static boolean tableExists(String tableName, JdbcConnection connection) {

		// COUNT(*) yields one row, so result.get(0) is the count as text; only exactly "1" means
		// the table exists.
		List<String> result = connection.executeSQLCommand(
				"SELECT COUNT(*) FROM TABLES WHERE TABLE_NAME = '" + escapeLiteral(tableName) + "' AND SCHEMA_NAME = CURRENT_USER");

		if (result.get(0).equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Check if a table has a specific field in it.
	 * 
	 * @param tableName
	 *            table name
	 * @param fieldName
	 *            field name
	 * @return <code>true</code> if the table has the specified field
	 */
	public static boolean tableHasField(String tableName, String fieldName, JdbcConnection connection) {

		if (!tableExists(tableName, connection)) {
			return false;
		}

		// Same count check on the column catalog, done only once the table itself was found.
		List<String> result = connection.executeSQLCommand(
				"SELECT COUNT(*) FROM SYS.TABLE_COLUMNS WHERE TABLE_NAME = '" + escapeLiteral(tableName) + "' AND COLUMN_NAME = '"
						+ escapeLiteral(fieldName) + "' AND SCHEMA_NAME = CURRENT_USER");

		if (result.get(0).equals("1")) {
			return true;
		}
		return false;
	}

	// doubles single quotes so the value stays inside the SQL string literal
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Determine the SAP_BASIS release, either from the DESTVERS value in memory
	 * or from the CVERS table, mapped to the corresponding On Premise release.
	 * 
	 * @param connection
	 *            connection used to read CVERS
	 * @param sqlUser
	 *            user for the connection
	 * @return the (mapped) Basis release, or 0 if it could not be determined
	 */
	public static int checkCVERSBasisRelease(JdbcConnection connection, DatabaseUser sqlUser) {

		// A positive cached value skips both the memory and the database lookup.
		if (release > 0) {
			return getOnPremRel(release);	// Basis release already known
		}
		
		HdbsllibMem mem = HdbsllibMem.getInstance();		
		destvers = mem.read(HdbsllibMem.DESTVERS);
		if (null != destvers) {							// If the DESTVERS value is provided in memory
			try {
				// The parsed DESTVERS value is cached, so later calls take the early return.
				release = Integer.parseInt(destvers);	// parse the value
				return getOnPremRel(release);			// Return (Cloud) release mapped to On Premise release
			}
			catch (NumberFormatException nfe) {
				// An unparsable DESTVERS falls back to reading CVERS.
				release = 0;
			}
		}		
		
		if (0 == release) {
			connection.setConnectUser(sqlUser);
			if (tableExists("CVERS", connection)) {
				List<String> result = connection.executeSQLCommand("SELECT RELEASE FROM CVERS WHERE COMPONENT = 'SAP_BASIS'");
				// No SAP_BASIS row leaves release at 0.
				if (result.isEmpty()) {
					return release;
				}
				try {	
					// On a parse failure release stays 0 and the line below still logs it as
					// found.
					release = Integer.parseInt(result.get(0));
				} catch (NumberFormatException e) {
					LogFactory.writeLogEntry(BasisUtils.class, "Could not parse SAP_BASIS release from CVERS " + result.get(0) + " to integer.");
				}
				LogFactory.writeLogEntry(BasisUtils.class, "Found SAP_BASIS release from CVERS " + release);
			}
		}
		return getOnPremRel(release);		
	}

	/**
	 * Return the real (unmapped) Basis release.
	 * 
	 * @param connection
	 *            connection used to read CVERS
	 * @param sqlUser
	 *            user for the connection
	 * @return the Basis release as found
	 */
	public static int checkRealCVERSBasisRelease(JdbcConnection connection, DatabaseUser sqlUser) {
		// Called for its side effect of filling the cached raw release.
		checkCVERSBasisRelease(connection,sqlUser);
		return release;
	}
	

	/**
	 * True when CVERS has any IBPCLOUD row; switches the connection to sqlUser first.
	 */
	public static boolean isIBPCloudSystem(JdbcConnection connection, DatabaseUser sqlUser) {
		boolean ibp = false;
		connection.setConnectUser(sqlUser);
		if (tableExists("CVERS", connection)) {
			List<String> result = connection.executeSQLCommand("SELECT RELEASE FROM CVERS WHERE COMPONENT = 'IBPCLOUD'");
			if (!result.isEmpty()) {
				ibp = true;
			}
		}
		return ibp;
	}	
	
	/**
	 * Releases up to 759, including 0, pass unchanged; higher ones map down, e.g. 770 gives 753,
	 * 780 gives 755, anything above 785 gives 757.
	 */
	private static int getOnPremRel(int rel) {
		// cloud compatibility check: mapping:
		if (rel <= 759) {
			return rel;	// identical
		} if (rel <= 773) {
			return 753;
		} if (rel <= 777) {
			return 754;
		} if (rel <= 781) {
			return 755;
		} if (rel <= 785) {
			return 756;
		} 
		else 
			return 757;
	}

}
