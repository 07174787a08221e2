/*
 * Manages one tenant of a multitenant database by building SQL statements for its lifecycle
 * (create, drop, start, stop, rename, backup, recovery) and queries for its ports, hosts and
 * state. The object keeps only the tenant name and the OS isolation settings; every method
 * receives a JdbcConnection and first repoints it through setSystemDatabaseData or setTenantData
 * before running SQL. The caller's connection therefore stays set to whichever database and user
 * the last call chose. The two async recovery methods run the RECOVER statement on a cloned
 * connection in a JdbcThreadExecuter and use the original connection meanwhile to poll recovery
 * progress and print it to standard output.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcThreadExecuter;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds no connection of its own: each operation takes the connection and the user to log on with,
 * so one instance can be used against any connection that reaches the same landscape.
 */
public class DatabaseTenant {

	/**
	 * Tenant SID, used both as a bind parameter (through get()) and concatenated straight into DDL
	 * through its toString().
	 */
	private Sid tenantName;
	private boolean dbIsolationLevelHigh = false; // Isolation level Low is
													// default
	private String tenantOsUser = "";
	/**
	 * Both OS fields start empty and only reach SQL when setIsolationLevelHigh has set the flag,
	 * in the four-argument create.
	 */
	private String tenantOsGroup = "";

	/**
	 * The connection is only checked here, not kept; a non-multitenant connection makes
	 * construction fail with an HdbException naming the connection.
	 */
	protected DatabaseTenant(Sid tenantName, JdbcConnection connection) {
		this.tenantName = tenantName;
		if (!connection.isMultiDB()) {
			throw new HdbException(connection.toString() + ", database " + "must be a multitenant database!");
		}
	}

	/**
	 * Counts rows in the system database's M_DATABASES with this tenant name; only a count of
	 * exactly 1 gives true, so 0 or any other count gives false. SQL errors are logged and
	 * rethrown as HdbException.
	 */
	public boolean exists(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {

		boolean exists = false;

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int count = 0;

		setSystemDatabaseData(connection, systemDatabaseUser);
		try {
			statement = connection.prepareSQLCommand("SELECT COUNT(*) FROM PUBLIC.M_DATABASES WHERE DATABASE_NAME=?");
			statement.setString(1, tenantName.get());
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(),
					"Error determining SQL Port release: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}

		if (1 == count) {
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Probes from inside the tenant: logs on to the tenant with the given user and reads
	 * DATABASE_NAME from M_DATABASE, then returns true only if the first row's name equals the
	 * tenant name. A missing tenant is detected by HdbException.testDatabaseNotExists and turns
	 * into false instead of an error.
	 */
	public boolean tenantExists(JdbcConnection connection, DatabaseUser systemUser) {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String result = null;
		
		setTenantData(connection, systemUser);
		try {
			statement = connection.prepareSQLCommand("SELECT DATABASE_NAME from M_DATABASE");
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				result = resultSet.getString("DATABASE_NAME");
			}
			
		} catch (SQLException e) {
			// SQL errors are wrapped first so the same not-exists test as for connect failures can
			// classify them; any other SQL error is rethrown wrapped.
			HdbException hdbe = new HdbException(e);
			
			if (hdbe.testDatabaseNotExists()) {
				return false;
			}
			throw hdbe;
			
		} catch (HdbException e) {
			// A failed connect comes as HdbException; the same test applies, other errors go on.
			if (e.testDatabaseNotExists()) {
				return false;
			}
			throw e;
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}
		// If no row came back, result is still null and equals gives false.
		return tenantName.get().equals(result);
	}

	/**
	 * 
	 * @param connection
	 * @param sqluser
	 *            has to be schema user
	 */
	public DatabasePort getSqlPort(JdbcConnection connection, DatabaseUser sqluser) {
		// Runs on the tenant itself, so M_SERVICES holds only this tenant's services; the master
		// or coordinator indexserver's sql_port is taken from the first row.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sqlPort = "";

		setTenantData(connection, sqluser);

		try {
			statement = connection.prepareSQLCommand("SELECT sql_port FROM M_SERVICES "
					+"WHERE service_name = 'indexserver' AND coordinator_type IN ('MASTER', 'COORDINATOR')");
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				sqlPort = resultSet.getString(1);
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(),
					"Error determining SQL Port release: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}

		// An empty string means no row was found, which is reported as a missing tenant rather
		// than returned.
		if (sqlPort.isEmpty()) {
			throw new HdbException(tenantName + ", database doesn't have an SQL port in "
					+ "table SYS_DATABASES.M_SERVICES. Tenant database doesn't exist!");
		}

		return new DatabasePort(sqlPort);
	}
	
	/**
	 * Unlike getSqlPort, this asks the system database, filters SYS_DATABASES.M_SERVICES by the
	 * tenant name as a bind parameter, reads the PORT column and accepts only coordinator_type
	 * MASTER, not COORDINATOR.
	 */
	public DatabasePort getPortWithSystemDB(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String port = "";

		setSystemDatabaseData(connection, systemDatabaseUser);

		try {
			statement = connection.prepareSQLCommand("SELECT PORT FROM SYS_DATABASES.M_SERVICES WHERE DATABASE_NAME = ? "
					+ "AND service_name = 'indexserver' AND coordinator_type = 'MASTER'");
			statement.setString(1, tenantName.get());
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				port = resultSet.getString(1);
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(),
					"Error determining SQL Port release: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}

		if (port.isEmpty()) {
			throw new HdbException(tenantName + ", database doesn't have an SQL port in "
					+ "table SYS_DATABASES.M_SERVICES. Tenant database doesn't exist!");
		}

		return new DatabasePort(port);
	}

	/**
	 * Runs on the system database; the tenant name goes into the statement unquoted.
	 */
	public void drop(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		connection.executeSQLCommand("DROP DATABASE " + tenantName);
	}

	/**
	 * Same as the four-argument create with no host, so no AT LOCATION clause is added.
	 */
	public void create(JdbcConnection connection, DatabaseSqlUserPassword tenantSystemUserPassword, DatabaseSystemUser systemDatabaseUser) {
		create(connection, tenantSystemUserPassword, systemDatabaseUser, null);
	}

	/**
	 * Builds CREATE DATABASE on the system database, adding AT LOCATION only when a host is given.
	 */
	public void create(JdbcConnection connection, DatabaseSqlUserPassword tenantSystemUserPassword, DatabaseSystemUser systemDatabaseUser, Hostname hostName) {
		setSystemDatabaseData(connection, systemDatabaseUser);

		// The password sits inside double quotes, so each embedded double quote is doubled; for
		// example a"b becomes a""b and the statement carries "a""b".
		String tenantSystemUserPasswordWithoutSpecialChars = tenantSystemUserPassword.toString().replaceAll("\"", "\"\"");
		String statement = "CREATE DATABASE " + tenantName + (hostName != null ? " AT LOCATION '" + hostName + "'" : "") + " SYSTEM USER PASSWORD \""
				+ tenantSystemUserPasswordWithoutSpecialChars + "\"";

		// With high isolation, OS USER and OS GROUP are appended as single-quoted literals with
		// quotes doubled by quoteLiteral; with the default low level nothing is added.
		if (isIsolationLevelHigh()) {
			statement += " OS USER '" + quoteLiteral(getTenantOsUser()) + "' OS GROUP '" + quoteLiteral(getTenantOsGroup()) + "'";
		}

		connection.executeSQLCommand(statement);
	}

	/**
	 * Places the tenant at host:port; port.getAsInteger() turns the port into a number first. This
	 * overload adds no OS USER or OS GROUP clause, whatever the isolation flag says.
	 */
	public void create(JdbcConnection connection, DatabaseSqlUserPassword tenantSystemUserPassword, DatabaseSystemUser systemDatabaseUser, Hostname hostName,
			DatabasePort port) {
		setSystemDatabaseData(connection, systemDatabaseUser);

		int comPort = port.getAsInteger();

		String tenantSystemUserPasswordWithoutSpecialChars = tenantSystemUserPassword.toString().replaceAll("\"", "\"\"");

		connection.executeSQLCommand(
				"CREATE DATABASE " + tenantName + " AT LOCATION '" + hostName + ":" + comPort + "' " + " SYSTEM USER PASSWORD \""
						+ tenantSystemUserPasswordWithoutSpecialChars + "\"");
	}

	/**
	 * Stops the tenant from the system database.
	 */
	public void stop(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {

		setSystemDatabaseData(connection, systemDatabaseUser);

		try {
			connection.executeSQLCommand("ALTER SYSTEM STOP DATABASE " + tenantName);
		} catch (HdbException e) {
			// A stop that was not done in time is retried once
			if (e.getMessage() != null && e.getMessage().indexOf("not stopped in time") > -1) {
				LogFactory.writeLogEntry(getClass(), "Tenant was not stopped in time. Retry a second time.");
				connection.executeSQLCommand("ALTER SYSTEM STOP DATABASE " + tenantName);
			} else {
				// Other errors are rethrown as a new HdbException built from the message text
				// alone.
				throw new HdbException(e.getMessage());
			}
		}
	}

	/**
	 * Starts the tenant from the system database; no check of its current state is made first.
	 */
	public void start(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		connection.executeSQLCommand("ALTER SYSTEM START DATABASE " + tenantName);
	}

	/**
	 * Reads ACTIVE_STATUS from the system database's M_DATABASES; only the exact value "YES"
	 * counts as active, and a missing row gives false.
	 */
	public boolean isActive(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {

		boolean isActive = false;
		setSystemDatabaseData(connection, systemDatabaseUser);

		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = connection.prepareSQLCommand("SELECT ACTIVE_STATUS from PUBLIC.M_DATABASES WHERE DATABASE_NAME = ?");
			statement.setString(1, tenantName.get());
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				String status = resultSet.getString(1);
				if (status.equals("YES")) {
					isActive = true;
				}
			}
		} catch (SQLException e) {
			LogFactory.writeLogEntry(getClass(),
					"Error determining ACTIVE_STATUS: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
			throw new HdbException(e);
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}
		return isActive;
	}

	/**
	 * Recovery from a file backup requires the tenant to be offline, which isActive checks on the
	 * same system database connection; the path is quoted with quoteLiteral and the statement
	 * blocks until the server finishes.
	 */
	public void startRecovery(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPath) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		if (isActive(connection, systemDatabaseUser)) {
			throw new HdbException("Tenant database " + tenantName + " must be offline!");
		}
		connection.executeSQLCommand("RECOVER DATA FOR " + tenantName + " USING FILE ('" + quoteLiteral(backupPath) + "') CLEAR LOG");
	}
	
	/**
	 * Same statement as startRecovery, but it runs on a separate thread while this thread prints
	 * progress, so the caller gets console feedback and still returns only after the recovery has
	 * ended.
	 */
	public void startRecoveryAsync(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPath) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		if (isActive(connection, systemDatabaseUser)) {
			throw new HdbException("Tenant database " + tenantName + " must be offline!");
		}
		Connection con = null;
		try {
			long start;
			String ts,backup_id,dots;
			int i,printIndex;
			boolean printStatus;
			start = System.nanoTime();
			// The server timestamp is taken before the recovery starts, so getBackupID only
			// matches progress rows whose SYS_START_TIME is later than this moment.
			ts = getCurrentTimestamp(connection);
			// The recovery runs on a cloned connection so that the original connection stays free
			// for the progress queries issued while the recovery thread is busy.
			con = connection.cloneConnection();
			String sql = "RECOVER DATA FOR " + tenantName + " USING FILE ('" + quoteLiteral(backupPath) + "') CLEAR LOG";
			LogFactory.writeLogEntry(getClass(), "Run SQL command: "+sql);
			JdbcThreadExecuter jte = new JdbcThreadExecuter(con,sql);
			backup_id = getBackupID(connection, ts);
			jte.start();	
			// Addin delay, so that the BACKUP_ID is in the view
			dots = ".";
			// Polls for the BACKUP_ID up to 10 times, 2 seconds apart (about 20 seconds at most),
			// and stops early once an ID is found or the recovery thread reports an error.
			for(i = 1; jte.getErrorMessage()== null && backup_id.equals("") && i<=10; i++) {
					backup_id = getBackupID(connection, ts);
					System.out.println("Getting BACKUP_ID for the recovery action"+ dots + " " + backup_id);
					Thread.sleep(2000);
					dots = dots + ".";
			}
			printIndex = 0;
			printStatus = true;
			while (jte.isAlive()) {
				if (printStatus && printIndex < 10) {
					printIndex = printIndex +1;
					printStatus = printRecoveryStatus(connection);
					Thread.sleep(2000);
				} else {
					printIndex=0;
					System.out.println("Recovering data for database "+ tenantName + " - BACKUP_ID: " + backup_id +". Elapsed time: "+ duration(start, System.nanoTime(), false)+ " minutes.");
					Thread.sleep(5000);
				}
			}
			// The thread's error is checked only after it has finished and the clone is closed. A
			// recovery error becomes an HdbException, and so do SQL and interrupt exceptions.
			con.close();
			if(!(jte.getErrorMessage()== null)) {
				throw new HdbException(jte.getErrorMessage());
			}
			System.out.println("Recovery for database "+ tenantName + " finished successfully.");			
		} catch(SQLException e) {
			throw new HdbException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HdbException(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(con);
		}
		
		
	}

	/**
	 * Reads the server's CURRENT_TIMESTAMP as text from the first value returned; if the query
	 * throws HdbException, the stack trace is printed and an empty string is returned.
	 */
	private String getCurrentTimestamp(JdbcConnection connection) {
		String query ="SELECT CURRENT_TIMESTAMP FROM DUMMY";
		String result = "";
		try {
			List<String> row = connection.executeSQLCommand(query,false);
			result = row.get(0);
			
		} catch (HdbException e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	/**
	 * Returns the BACKUP_ID of a recovery of this tenant that started after ts, taking only the
	 * first row; an empty string means no row yet or a failed query, whose error is printed rather
	 * than thrown.
	 */
	private String getBackupID(JdbcConnection connection, String ts) {
		String query = "SELECT DISTINCT BACKUP_ID FROM sys_databases.M_recovery_progress where database_name = '" + tenantName + "' AND SYS_START_TIME > '"+ ts + "'";
		String result = "";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			if(rs.next()) {
				result = rs.getString(1);
			}
			stmt.close();
		} catch (HdbException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(rs);
			IOUtils.closeQuietly(stmt);
		}
		return result;		
	}	
	
	/**
	 * Prints one line that joins every recovery progress row of this tenant, and returns false
	 * instead of throwing when the query fails, so the caller can stop asking for details.
	 */
	private boolean printRecoveryStatus(JdbcConnection connection) {
		String query = "SELECT SERVICE_NAME, PHASE_NAME, STATE_NAME, CURRENT_PROGRESS, MAX_PROGRESS AS PROGRESS FROM sys_databases.M_recovery_progress where database_name = '" + tenantName + "' ";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			String row = "Progress: ";
			while(rs.next()) {
				String progress = "";
				// A percentage is shown only when CURRENT_PROGRESS is non-zero; for example 42 of
				// 168 gives (int)(0.25 * 100) = 25, printed as " | 25%".
				if (rs.getLong(4) != 0) {
					progress = " | " + (int) ((double)rs.getLong(4)/rs.getLong(5) * 100) + "%";
				}
				row = row+ rs.getString(1) + "[" + rs.getString(2)+ " (" + rs.getString(3) + progress+ ")], ";
			}
			// Cuts the trailing ", " after the last row; with no rows, "Progress: " (10
			// characters) becomes "Progress".
			System.out.println(row.substring(0, row.length() - 2));
			stmt.close();
			return true;
		} catch (HdbException e) {
			return false;
		} catch (SQLException e) {
			return false;
		} finally {
			IOUtils.closeQuietly(rs);
			IOUtils.closeQuietly(stmt);
		}
	}

    /**
     * Formats the span between two System.nanoTime values as mm:ss, plus .mmm when millis is true.
     * For example 125450 ms gives 2 minutes, leaving 5450; then 5 seconds, leaving 450, so the
     * result is "02:05.450" or "02:05".
     */
    public static String duration(long start, long end, boolean millis) {
        long duration = TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS);
 
        long min = 0, sec = 0, msec = 0;
        if(duration >= 60000) {
            min = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS);
            duration = duration % 60000;
        }
        if(duration >= 1000) {
            sec = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
            duration = duration % 1000;
        }
        msec = duration;
 
        // Minutes get a leading zero only below 10 and are never capped, so 125 minutes print as
        // "125:..".
        return (min <10 ? "0"+min:min) + ":" + String.format("%02d", sec) + (millis ? "." + String.format("%03d", msec):"");
    }	

	/**
	 * Backup to file with no extra options; the empty options string leaves only a trailing space
	 * in the statement.
	 */
	public void startBackup(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPath) {
		startBackup(connection, systemDatabaseUser, backupPath, "");
	}

	/**
	 * The options string is appended as given, without any quoting, after the quoted file path.
	 */
	public void startBackup(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPath, String options) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		connection.executeSQLCommand("BACKUP DATA FOR " + tenantName + " USING FILE ('" + quoteLiteral(backupPath) + "') " + options );
	}

	/**
	 * Data backup of the tenant through BACKINT with the given prefix, run from the system
	 * database.
	 */
	public void startBackupBackint(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPrefix) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		connection.executeSQLCommand("BACKUP DATA FOR " + tenantName + " USING BACKINT ('" + quoteLiteral(backupPrefix) + "')");
	}

	/**
	 * Returns list of hosts from a tenant Hosts List master list of master hosts
	 * used, if this list differs from all hosts list is updated since there could be
	 * multinode scenario where not all hosts are stored in the master
	 * 
	 * @param connection
	 * @param systemUser
	 *            requires database user
	 */
	public List<String> getAllHostsWithConfigRoleMaster(JdbcConnection connection, DatabaseUser systemUser) {
		// Runs on the tenant with the given user.
		setTenantData(connection, systemUser);
		
		// Starts from the master or coordinator indexserver hosts and then appends configured
		// MASTER and COORDINATOR hosts in query order, skipping any already present, so the first
		// list keeps its order and leads.
		List<String> allHosts = connection.executeSQLCommand(
				"SELECT HOST FROM M_SERVICES WHERE service_name = 'indexserver' AND coordinator_type IN ('MASTER', 'COORDINATOR') ");
		List<String> nodeListMaster = connection
				.executeSQLCommand("SELECT HOST FROM M_LANDSCAPE_HOST_CONFIGURATION "
						+ "WHERE NAMESERVER_CONFIG_ROLE like 'MASTER%' " + "ORDER BY NAMESERVER_ACTUAL_ROLE, NAMESERVER_CONFIG_ROLE");
		
		List<String> nodeListCoordinator = connection
				.executeSQLCommand("SELECT HOST FROM M_LANDSCAPE_HOST_CONFIGURATION "
						+ "WHERE NAMESERVER_CONFIG_ROLE like 'COORDINATOR%' " + "ORDER BY NAMESERVER_ACTUAL_ROLE, NAMESERVER_CONFIG_ROLE");
		
		// Add allHosts all elements of the nodelistMaster which are not in the allHosts list
		for (String node: nodeListMaster) {
			if (!allHosts.contains(node)) {
				allHosts.add(node);
			}
		}	
		// Add allHosts all elements of the nodelistCoordinator which are not in the allHosts list
		for (String node: nodeListCoordinator) {
			if (!allHosts.contains(node)) {
				allHosts.add(node);
			}
		}	
		
		return allHosts;
	}
	
	/**
     * Returns the public name for host from internal host name
	 * @param connection
	 * @param sqlUser
	 * @param host
     * @return Public host name
     * 
     */
    public String getPublicNameForHost(JdbcConnection connection, DatabaseUser sqlUser, String host) {
    	// Looks up the net_publicname key in M_HOST_INFORMATION on the tenant; zero rows fall back
    	// to the internal name, one row is resolved, and more than one is an error.
    	setTenantData(connection, sqlUser);
        final String key = "net_publicname";
        PreparedStatement statement = connection.prepareSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_HOST_INFORMATION\" "
        		+ "WHERE HOST=? "
        		+ "AND KEY=?");
        try {
            statement.setString(1, host);
            statement.setString(2, key);
        } catch (SQLException e) {
            throw new HdbException(e.getMessage(), e);
        }
        List<String> publicNameList = connection.executeSQLCommand(statement);
        
        if (publicNameList.size() == 0) {
            LogFactory.writeLogEntry(getClass(), "No public name was found for host '" + host + "'. Using internal name.");
            return host;
        } else if (publicNameList.size() == 1) {
        	String publicName = publicNameList.get(0);
            LogFactory.writeLogEntry(getClass(), "Resolving public name: " + publicName);
            InetAddress address;
            try {
                // For a host name, InetAddress keeps the given name and getHostName returns it;
                // for an IP literal, getHostName does a reverse lookup. An unresolvable name
                // becomes an HdbException.
                address = InetAddress.getByName(publicName);
            } catch (UnknownHostException e) {
                String message = "An error occurred while resolving host " + publicName + ": " + e.getMessage();
                LogFactory.writeLogEntry(getClass(), message);
                throw new HdbException(message, e);
            }
            String hostName = address.getHostName();
            LogFactory.writeLogEntry(getClass(), "Found host name '" + hostName + "' for host '" + host + "'");
            return hostName;
        } else {
            String message = "" + publicNameList.size() + " entries were found for host '" + host + "' and key '" + key
                    + "', expected was 1. Please check your database configuration.";
            LogFactory.writeLogEntry(getClass(), message);
            throw new HdbException(message);
        }
    }

	/**
	 * Every system-database operation calls this first: it points the connection at SYSTEMDB and
	 * sets the user to log on with, so those values stay on the connection after the call.
	 */
	private void setSystemDatabaseData(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		connection.setSid(new Sid("SYSTEMDB"));
		connection.setConnectUser(systemDatabaseUser);
	}

	/**
	 * Points the connection at this tenant's SID with the given user; used by the queries that
	 * must run inside the tenant.
	 */
	private void setTenantData(JdbcConnection connection, DatabaseUser sqlUser) {
		connection.setSid(tenantName);
		connection.setConnectUser(sqlUser);
	}

	/**
	 * Doubles single quotes for use inside a '...' SQL literal, so O'Brien becomes O''Brien; null
	 * is passed through as null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Adds a service at host:port from the system database; the service name is lower-cased with
	 * Locale.ENGLISH so the result does not depend on the default locale's case rules.
	 */
	public void addService(Instance.ServiceName serviceName, Hostname hostName, DatabasePort port, JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		int comPort = port.getAsInteger();
		connection.executeSQLCommand(
				"alter database " + tenantName.get() + " add '" + serviceName.toString().toLowerCase(Locale.ENGLISH) + "' at location '" + hostName + ":" + comPort + "'");
	
	}

	/**
	 * Lists the hosts of this tenant's SLAVE services from the system database; unlike
	 * getMasterHost, an empty result is only logged and gives an empty list.
	 */
	public List<Hostname> getSlaveHosts(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		List<Hostname> hostNames = new ArrayList<Hostname>();
		setSystemDatabaseData(connection, systemDatabaseUser);

		PreparedStatement statement = connection.prepareSQLCommand("select HOST from SYS_DATABASES.M_SERVICES where COORDINATOR_TYPE = 'SLAVE' and DATABASE_NAME = ?");

		try {
			statement.setString(1, tenantName.get());
		} catch (SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}

		List<String> result = connection.executeSQLCommand(statement);
		if (result.size() == 0) {
			LogFactory.writeLogEntry(getClass(), "No slave nodes found for tenant: " + tenantName);
		} else {
			for (String node : result) {
				hostNames.add(new Hostname(node));
			}
		}
		return hostNames;
	}

	/**
	 * get master host from system database
	 * @param connection
	 * @param systemDatabaseUser
	 */
	public Hostname getMasterHost(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		// Only the first matching row is used, even if both a MASTER and a COORDINATOR row come
		// back; no row is an error.
		Hostname masterHost = null;

		setSystemDatabaseData(connection, systemDatabaseUser);

		PreparedStatement statement = connection.prepareSQLCommand(
				"select HOST from SYS_DATABASES.M_SERVICES "
		+ "where COORDINATOR_TYPE IN ('MASTER', 'COORDINATOR') and DATABASE_NAME = ?");

		try {
			statement.setString(1, tenantName.get());
		} catch (SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}

		List<String> result = connection.executeSQLCommand(statement);
		if (result.size() == 0) {
			throw new HdbException("No masterhost found for tenant: " + tenantName);
		}
		masterHost = new Hostname(result.get(0));

		return masterHost;
	}

	/**
	 * get system database host from tenant
	 * @param connection
	 * @param tenantSystemUserPassword
	 */
	public Hostname getSystemDatabaseHost(JdbcConnection connection, DatabaseUser tenantSystemUserPassword) {
		// Asks the tenant for the host of its master or coordinator nameserver and takes the first
		// row; no row is an error whose message includes the statement's toString.
		Hostname systemDbHost = null;

		setTenantData(connection, tenantSystemUserPassword);

		PreparedStatement statement = connection
				.prepareSQLCommand("select HOST from M_SERVICES where SERVICE_NAME='nameserver' and COORDINATOR_TYPE IN ('MASTER', 'COORDINATOR')");
		List<String> result = connection.executeSQLCommand(statement);
		if (result.size() == 0) {
			throw new HdbException("No result for '" + statement.toString() + "'. No system database host found!");
		}
		systemDbHost = new Hostname(result.get(0));
		return systemDbHost;

	}

	/**
	 * Despite the name, the query does not filter by service, so the distinct hosts of every
	 * service of the tenant are returned; an empty result throws.
	 */
	public Set<Hostname> getIndexserverHostsSystemDB(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser) {
		Set<Hostname> hostNames = new HashSet<Hostname>();
		setSystemDatabaseData(connection, systemDatabaseUser);

		PreparedStatement statement = connection.prepareSQLCommand("select DISTINCT HOST from SYS_DATABASES.M_SERVICES where DATABASE_NAME = ?");
		try {
			statement.setString(1, tenantName.get());
		} catch (SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}
		List<String> result = connection.executeSQLCommand(statement);
		if (result.size() == 0) {
			throw new HdbException("No indexserver nodes found for tenant: " + tenantName);
		} else {
			for (String node : result) {
				hostNames.add(new Hostname(node));
			}
		}
		return hostNames;
	}
	
	/**
	 * Same host set as getIndexserverHostsSystemDB, but read from inside the tenant through
	 * SYS.M_SERVICES with the given user, again for all services.
	 */
	public Set<Hostname> getIndexserverHosts(JdbcConnection connection, DatabaseSystemUser systemUser) {
		Set<Hostname> hostNames = new HashSet<Hostname>();
		setTenantData(connection, systemUser);

		PreparedStatement statement = connection.prepareSQLCommand("select DISTINCT HOST from SYS.M_SERVICES");
		
		List<String> result = connection.executeSQLCommand(statement);
		if (result.size() == 0) {
			throw new HdbException("No indexserver nodes found for tenant: " + tenantName);
		} else {
			for (String node : result) {
				hostNames.add(new Hostname(node));
			}
		}
		return hostNames;
	}

	/**
	 * A USING SOURCE clause is added only when the source SID differs from this tenant, so a
	 * recovery from the tenant's own backup leaves it out.
	 */
	public void startRecoveryBackint(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPrefix, Sid sourceDatabaseSid) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		String source = "";
		if (!sourceDatabaseSid.equals(tenantName)) {
			source = " USING SOURCE '" + quoteLiteral(sourceDatabaseSid.getValue()) + "'";
		}

		// The offline check runs after the source clause is built but before any statement, so an
		// online tenant raises an HdbException and nothing is executed.
		if(isActive(connection, systemDatabaseUser)) {
			throw new HdbException("Tenant database " + tenantName
					+ " must be offline!");
		}
		connection.executeSQLCommand("RECOVER DATA FOR " + tenantName + source + " USING BACKINT ('" + quoteLiteral(backupPrefix) + "') CLEAR LOG");
	}
	
	/**
	 * BACKINT counterpart of startRecoveryAsync, with the same cloned connection, BACKUP_ID
	 * polling, progress printing and error handling, plus the optional USING SOURCE clause.
	 */
	public void startRecoveryBackintAsync(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, String backupPrefix, Sid sourceDatabaseSid) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		String source = "";
		if (!sourceDatabaseSid.equals(tenantName)) {
			source = " USING SOURCE '" + quoteLiteral(sourceDatabaseSid.getValue()) + "'";
		}

		if(isActive(connection, systemDatabaseUser)) {
			throw new HdbException("Tenant database " + tenantName
					+ " must be offline!");
		}
		
		Connection con = null;
		try {
			long start;
			String ts,backup_id,dots;
			int i,printIndex;
			boolean printStatus;
			start = System.nanoTime();
			ts = getCurrentTimestamp(connection);
			con = connection.cloneConnection();
			String sql = "RECOVER DATA FOR " + tenantName + source + " USING BACKINT ('" + quoteLiteral(backupPrefix) + "') CLEAR LOG";
			LogFactory.writeLogEntry(getClass(), "Run SQL command: "+sql);
			JdbcThreadExecuter jte = new JdbcThreadExecuter(con,sql);
			backup_id = getBackupID(connection, ts);
			jte.start();	
			// Addin delay, so that the BACKUP_ID is in the view
			dots = ".";
			for(i = 1; jte.getErrorMessage()== null && backup_id.equals("") && i<=10; i++) {
					backup_id = getBackupID(connection, ts);
					System.out.println("Getting BACKUP_ID for the recovery action"+ dots + " " + backup_id);
					Thread.sleep(2000);
					dots = dots + ".";
			}
			printIndex = 0;
			printStatus = true;
			while (jte.isAlive()) {
				if (printStatus && printIndex < 10) {
					printIndex = printIndex +1;
					printStatus = printRecoveryStatus(connection);
					Thread.sleep(2000);
				} else {
					printIndex=0;
					System.out.println("Recovering data for database "+ tenantName + " - BACKUP_ID: " + backup_id +". Elapsed time: "+ duration(start, System.nanoTime(), false)+ " minutes.");
					Thread.sleep(5000);
				}
			}
			con.close();
			if(!(jte.getErrorMessage()== null)) {
				throw new HdbException(jte.getErrorMessage());
			}
			System.out.println("Recovery for database "+ tenantName + " finished successfully.");
		} catch(SQLException e) {
			throw new HdbException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HdbException(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(con);
		}		
	}
	
	/**
	 * Sets the flag and both OS names together; no method here sets the flag back to false, so
	 * every later four-argument create includes the OS clause.
	 */
	public void setIsolationLevelHigh(String tenantOsUser, String tenantOsGroup) {
		dbIsolationLevelHigh = true;
		setTenantOsUser(tenantOsUser);
		setTenantOsGroup(tenantOsGroup);
	}

	/**
	 * Package-private, so only code in this package can read the isolation flag.
	 */
	boolean isIsolationLevelHigh() {
		return dbIsolationLevelHigh;
	}

	public String getTenantOsUser() {
		return tenantOsUser;
	}

	public void setTenantOsUser(String tenantOsUser) {
		this.tenantOsUser = tenantOsUser;
	}

	public String getTenantOsGroup() {
		return tenantOsGroup;
	}

	public void setTenantOsGroup(String tenantOsGroup) {
		this.tenantOsGroup = tenantOsGroup;
	}
	
	/**
	 * Renames the tenant from the system database, only when it is offline; the new name is taken
	 * from the Sid's sid field and concatenated unquoted.
	 */
	public void rename(JdbcConnection connection, DatabaseSystemUser systemDatabaseUser, Sid tenantSidNew) {
		setSystemDatabaseData(connection, systemDatabaseUser);
		if (isActive(connection, systemDatabaseUser)) {
			throw new HdbException("Tenant database " + tenantName
					+ " must be offline!");
		}
		
		connection.executeSQLCommand("RENAME DATABASE " + tenantName + " TO " + tenantSidNew.sid);
	}

	// connects to the tenant with the tenant system user and waits for its PKI
	public void waitForPKI(JdbcConnection connection, DatabaseSystemUser tenantSystemUser) {
		// Logs on to the tenant with its own system user before waiting, so the wait targets this
		// tenant rather than the system database.
		setTenantData(connection, tenantSystemUser);
		connection.waitForPKI();
	}

}
