package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;
import java.util.Locale;

/**
 * Class for auditing in HANA database (SQL DB)
 *
 */
public class DatabaseAudit {
	/**
	 * Starts at "true", the same fallback checkAuditConfiguration uses when the parameter is
	 * unset. The constructor replaces it at once through set().
	 */
	private String global_auditing_state = "true";
	private int auditEntries = 0;
	private int S4HANAAuditEntries = 0;	
	private String nameInScript = "S4HANA_CREATE_AUDIT_POLICIES";
	/**
	 * The script's procedure is created and called under this name. The text "CREATE PROCEDURE " +
	 * nameInScript + "(" is rewritten to use it before execution.
	 */
	private String procName = "#" + nameInScript;

	/**
	 * Constructor for DatabaseAudit
	 * @param connection is a value of type JdbcConnection
	 * @param sqlUser is a value of type DatabaseUser
	 */
	
	public DatabaseAudit(JdbcConnection connection, DatabaseUser sqlUser) {
		set(connection, sqlUser);
	}

	/**
	 * Method to read the auditing state and count the existing audit policies
	 * @param connection is a value of type JdbcConnection
	 * @param user is a value of type DatabaseUser
	 */
	public void set(JdbcConnection connection, DatabaseUser user) {
		global_auditing_state = checkAuditConfiguration(connection, user);
		auditEntries = countDistinctAuditEntries(connection);
		S4HANAAuditEntries = countDistinctS4HANAAuditEntries(connection);
		LogFactory.writeLogEntry(getClass(), new StringBuilder().append("global_auditing_state [")
				.append(global_auditing_state).append("]:").append(" Found ").append(auditEntries).append(" existing audit policy entries (S/4HANA entries: ").append(S4HANAAuditEntries).append(").").toString());
	}

	/**
	 * Method to read the audit configuration.
	 * @param connection is a value of type JdbcConnection
	 * @param user is a value of type DatabaseUser
	 * @return value of the parameter global_auditing_state, "true" if not set
	 */
	private String checkAuditConfiguration(JdbcConnection connection, DatabaseUser user) {
		LogFactory.writeLogEntry(getClass(), "Checking auditing configuration...");
		DatabaseConfiguration config = new DatabaseConfiguration(connection, user, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
		DatabaseConfigurationSection section = config.getSection("auditing configuration");
		return section.getParameterValue("global_auditing_state", "true");
	}

	/**
	 * Method to set audit state on
	 * @param connection is a value of type JdbcConnection
	 * @param user is a value of type DatabaseUser
	 */
	public boolean setAuditStateOn(JdbcConnection connection, DatabaseUser user) {
		return setAuditState(connection, user, "true");
	}

	/**
	 * Method to set audit state off
	 * @param connection is a value of type JdbcConnection
	 * @param user is a value of type DatabaseUser
	 */
	public boolean setAuditStateOff(JdbcConnection connection, DatabaseUser user) {
		return setAuditState(connection, user, "false");
	}

	/**
	 * Method to set audit state
	 * @param connection is a value of type JdbcConnection
	 * @param user is a value of type DatabaseUser
	 * @param state is a value of type string
	 * @return true if global_auditing_state matches the requested state afterwards
	 */
	public boolean setAuditState(JdbcConnection connection, DatabaseUser user, String state) {
		// The comparison ignores case, so requesting "TRUE" while the state is "true" writes
		// nothing and only logs.
		if (!global_auditing_state.equalsIgnoreCase(state.toLowerCase(Locale.ENGLISH))) {
			DatabaseConfiguration config = new DatabaseConfiguration(connection, user, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
			DatabaseConfigurationSection section = config.getSection("auditing configuration");
			section.setParameter("global_auditing_state", state);
			// The state is read back from the configuration instead of copying the requested
			// value, so the return value shows what the database now reports.
			global_auditing_state = checkAuditConfiguration(connection, user);
			LogFactory.writeLogEntry(getClass(),
					"Auditing state configuration set. global_auditing_state [" + global_auditing_state + "].");
		} else {
			LogFactory.writeLogEntry(getClass(), "Auditing state configuration already set. global_auditing_state ["
					+ global_auditing_state + "].");
		}
		return global_auditing_state.equalsIgnoreCase(state.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Method to return the State of the component global_auditing_state
	 * @return value of the component global_auditing_state
	 */
	public boolean isAuditingOn() {
		// Only "true", in any case, counts as on. Any other text, such as "yes", counts as off.
		return (Boolean.parseBoolean(global_auditing_state));
	}

    /**
	 * Method to create the S4HANA audit policies from the given script
	 * @param connection is a value of type JdbcConnection
	 * @param fileContent is the content of SQL script file
	 */
	public void setAuditPolicies(JdbcConnection connection, String fileContent) {
		// This is taken before the script runs so the final log can report the difference. If the
		// script removes policies, the difference can be negative.
		int entriesBefore = countDistinctAuditEntries(connection);
		if (!hasAuditAdminSystemPrivilege(connection)) {
			LogFactory.writeLogEntry(getClass(),
					"Audit policies cannot be set. Current user is missing system privilege 'AUDIT ADMIN'.");
			return;
		}
		// The script runs only if it contains this exact text, with the same case and a single
		// space, and "(" directly after the name.
		if (fileContent.indexOf("CREATE PROCEDURE " + nameInScript + "(") > -1) {
			// Only occurrences of the full "CREATE PROCEDURE name(" text are renamed. Other
			// references to the name in the script keep the old name.
			String proc = fileContent.replace("CREATE PROCEDURE " + nameInScript + "(",
					"CREATE PROCEDURE " + procName + "(");
			// A procedure left from an earlier run is dropped first so that the CREATE below does
			// not hit an existing name.
			connection.executeSQLCommand(("DROP PROCEDURE " + procName), true);
			connection.executeSQLCommand(proc);
			connection.executeSQLCommand(("CALL " + procName + "()"));
		} else {
			LogFactory.writeLogEntry(getClass(),
					"The expected name for the store procedure in script is not found. Continue without adding audit policies.");
		}
		LogFactory.writeLogEntry(getClass(),
				"Set audit policy for S/4 HANA executed. New distinct entries created: "
						+ (countDistinctAuditEntries(connection) - entriesBefore));
	}
	
	/***
	 * Method to check if "AUDIT ADMIN" system privilege has been granted to the current user
	 * @param connection JdbcConnection
	 * @return true if the current user has the privilege
	 */
	private boolean hasAuditAdminSystemPrivilege(JdbcConnection connection) {
		String sql = "SELECT HASSYSTEMPRIVILEGE(CURRENT_USER, 'AUDIT ADMIN') FROM SYS.DUMMY";
		List<String> result = connection.executeSQLCommand(sql);
		// Only the exact text "1" counts as granted. An empty result throws
		// IndexOutOfBoundsException.
		if(! result.get(0).equals("1")) {
			return false;
		}
		return true;
	}

    /**
	 * Method to count distinct Audit entries	 
	 * @param connection is a value of type JdbcConnection	
	 * @return value of the distinct audit entries
	 */
	private int countDistinctAuditEntries(JdbcConnection connection) {
		// This counts policy names, not rows, so a policy spread over several rows counts once. A
		// non-numeric result throws NumberFormatException.
		List<String> result = connection.executeSQLCommand("SELECT COUNT(DISTINCT AUDIT_POLICY_NAME) FROM \"SYS\".\"AUDIT_POLICIES\"");
		String c = result.get(0);
		return Integer.parseInt(c);
	}
   
	/**
	 * Method to count distinct S4HANA Audit entries	 
	 * @param connection is a value of type JdbcConnection	 
	 * @return value of the distinct audit entries
	 */
	private int countDistinctS4HANAAuditEntries(JdbcConnection connection) {
		// In LIKE, "_" matches any single character. The pattern therefore matches any name with
		// "SAP" at positions 2 to 4, for example "_SAP_X" as well as "XSAPY".
		List<String> result = connection.executeSQLCommand("SELECT COUNT(DISTINCT AUDIT_POLICY_NAME) FROM \"SYS\".\"AUDIT_POLICIES\" WHERE  AUDIT_POLICY_NAME LIKE \'_SAP%\'");
		String c = result.get(0);
		return Integer.parseInt(c);
	}
}
