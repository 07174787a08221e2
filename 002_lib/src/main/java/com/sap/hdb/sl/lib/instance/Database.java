/*
 * Represents one database instance of type HDB and answers questions about it by running SQL over
 * a JdbcConnection supplied by the caller, after making the given user that connection's connect
 * user. Several lookups expect exactly one result row and throw HdbException on any other count.
 * The class also holds connection settings: SID, SQL and system-database ports, single or multiple
 * database mode, and encryption options. setEncryptProperties stores a raw property string that
 * getEncrytionProperties later turns into JDBC Properties, resolving trust and key stores from
 * files, SECUDIR or HDB_PSE_PATH_FOR_JDBC. It can also create the client PKI root certificate and
 * write it to a file.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.security.JavaKeystore;
import com.sap.hdb.sl.lib.security.Sapgenpse;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Equality and hash code depend only on hostname, SID and instance number; ports, mode and
 * encryption settings take no part in them.
 */
public class Database extends Instance {
	
	/**
	 * setDatabaseMode swaps the kind of Sid object held, so the mode and the SID's type change
	 * together.
	 */
	public enum DatabaseMode {SINGLE, MULTIPLE}
	/**
	 * getPathForUsageType compares each constant's name text with the usage_type column, so the
	 * spelling of the names carries meaning.
	 */
	public static enum UsageType {TRACE, DATA, DATA_BACKUP, LOG, LOG_BACKUPplusCATALOG_BACKUP};
	
	/**
	 * Every constructor replaces the null with an empty Sid, so getSid and isSystemDB have an
	 * object to work on until setSid is called.
	 */
	private Sid sid = null;
	/**
	 * Only the Port constructor or setPort fills this; getPort and getSqlPort both return it.
	 */
	private String port = null;
	private String systemDBPort = null;
	private DatabaseMode databaseMode = DatabaseMode.SINGLE;
	/**
	 * Separates the SINGLE default from an explicit setDatabaseMode call, including one that
	 * passes SINGLE.
	 */
	private boolean isDatabaseModeSet = false;
	/**
	 * Set by setEncrypt, or by setEncryptProperties when the flag is still false and the property
	 * string contains ENCRYPT=true.
	 */
	private boolean encrypt = false;
	/**
	 * Recomputed on every setEncryptProperties call and read through validateCertificate.
	 */
	private boolean certificateValidation = false;
	/**
	 * Uses '&' between pairs; getEncrytionProperties treats any string without a comma in this '&'
	 * format.
	 */
	private String encryptPropertiesString = new String("encrypt=true&validateCertificate=false");
	/**
	 * Filled by setJDBCProperties and never cleared, so each getEncrytionProperties call on a
	 * comma string adds to the same object, and keys from earlier strings remain.
	 */
	private Properties properties = new Properties();
	private boolean forceEncrypt= false;
	
	protected Database(InstanceNumber number) {
		super(Instance.Type.HDB, number);
		this.sid = new Sid("");
	}
	
	/**
	 * Stores the port's string value; the instance number and hostname are left to the superclass.
	 */
	protected Database(Port port) {
		super(Instance.Type.HDB);
		this.port = port.get();
		this.sid = new Sid("");
	}
	
	protected Database(InstanceNumber instanceNumber, Hostname host) {
		super(Instance.Type.HDB, instanceNumber, host);
		this.sid = new Sid("");
	}
	
	protected Database(InstanceNumber instanceNumber, HdbVersion version, Hostname host) {
		super(Instance.Type.HDB, instanceNumber, version, host);
		this.sid = new Sid("");
	}
	
	public void setSid(Sid sid) {
		this.sid = sid;
	}

	public Sid getSid() {
		return this.sid;
	}
	
	/**
	 * Reads DATABASE_NAME from M_DATABASE and returns it as a new Sid; this.sid is not updated.
	 */
	public Sid getSid(JdbcConnection connection, DatabaseUser sqlUser) {
		Sid dbSid = null;
		String statement = "SELECT DATABASE_NAME FROM M_DATABASE";
        List<String> result = executeStatement(statement, connection, sqlUser);
        // Exactly one row is expected; zero or several rows throw, and the message includes the
        // rows.
        if(result.size() == 1) {
            dbSid = new Sid(result.get(0));
        } else {
            throw new HdbException(result + " Wrong result count for SQL query: " + statement);
        }
        return dbSid;
	}

	/**
	 * Same single-row rule as getSid, but returns the raw SYSTEM_ID text.
	 */
	public String getSystem_id(JdbcConnection connection, DatabaseUser sqlUser) {
		String sysid = null;
		String statement = "SELECT SYSTEM_ID FROM M_DATABASE";
        List<String> result = executeStatement(statement, connection, sqlUser);
        if(result.size() == 1) {
            sysid = result.get(0);
        } else {
            throw new HdbException(result + " Wrong result count for SQL query: " + statement);
        }
        return sysid;
	}
	
	/**
	 * Returns true only when the index server status equals YES, ignoring case; any other status
	 * text gives false.
	 */
	public boolean isIndexServerOnline(JdbcConnection connection, DatabaseUser sqlUser) {
		boolean isOnline = false;
		DatabaseService databaseService = new DatabaseService(ServiceName.INDEXSERVER, connection, sqlUser);
		String status = databaseService.getStatus();
		LogFactory.writeLogEntry(this.getClass(), "Status of Indexserver is: " + status);
		if(status.equalsIgnoreCase("YES")) {
			isOnline = true;
		}
		return isOnline;
	}
	
	/**
	 * Returns the disk path for one usage type on the host reported by M_DATABASE; anything other
	 * than exactly one matching row throws.
	 */
	public String getPathForUsageType(JdbcConnection connection, DatabaseUser sqlUser, UsageType usage_type) {
		String path = null;
		// The enum name is spliced into the SQL text, so TRACE yields usage_type = 'TRACE'.
		String statement = "SELECT PATH FROM M_DISKS where usage_type = '" + usage_type + "' and HOST = (SELECT HOST FROM SYS.M_DATABASE)";
        List<String> result = executeStatement(statement, connection, sqlUser);
        if(result.size() == 1) {
            path = result.get(0);
        } else {
            throw new HdbException(result + " Wrong result count for SQL query: " + statement);
        }
        return path;
	}
	
	public String getTraceLocation(JdbcConnection connection, DatabaseUser sqlUser) {
		return getPathForUsageType(connection, sqlUser, UsageType.TRACE);
	}
	
	/**
	 * Only a DatabaseSystemUser is accepted, because the statistics server check needs that type;
	 * any other user throws before a query runs.
	 */
	public boolean isStatisticsServerOnline(JdbcConnection connection, DatabaseUser connectUser) {
		if(!(connectUser instanceof DatabaseSystemUser)) {
			throw new HdbException(connectUser.getName().get() + ", User has to be the system user!");
		}
		DatabaseStatisticsServer statServer = new DatabaseStatisticsServer();
		return statServer.isOn(connection, (DatabaseSystemUser)connectUser);
	}
	
	/**
	 * Counts the hosts in OK, WARNING or INFO status: two or more means scale-out, and one or none
	 * means not scale-out.
	 */
	public boolean isScaleOut(JdbcConnection connection, DatabaseUser sqlUser) {
		List<String> nodeList = getAllHosts(connection, sqlUser);
		if(nodeList.size() > 1) {
			LogFactory.writeLogEntry(getClass(), "Database is Scale Out System.");
			return true;
		} else {
			LogFactory.writeLogEntry(getClass(), "Database is not a Scale Out System.");
		}
		return false;
	}
	
	public List<String> getAllHostsWithConfigRoleMaster(JdbcConnection connection, DatabaseUser sqlUser) {
		connection.setConnectUser(sqlUser);
		// Hosts whose configured nameserver role begins with MASTER, ordered by actual role and
		// then configured role; status is not filtered here.
		List<String> nodeList =	connection.executeSQLCommand("SELECT HOST FROM M_LANDSCAPE_HOST_CONFIGURATION WHERE NAMESERVER_CONFIG_ROLE like 'MASTER%' ORDER BY NAMESERVER_ACTUAL_ROLE, NAMESERVER_CONFIG_ROLE");	
		return nodeList;
	}
	
	public List<String> getAllHosts(JdbcConnection connection, DatabaseUser sqlUser) {
		connection.setConnectUser(sqlUser);
		List<String> nodeList =	connection.executeSQLCommand("SELECT HOST FROM M_LANDSCAPE_HOST_CONFIGURATION WHERE HOST_STATUS IN ('OK','WARNING','INFO')");	
		return nodeList;
	}
	
	/**
	 * Selects healthy hosts whose index server actually acts as MASTER or COORDINATOR; zero or
	 * several matches throw, each with its own message.
	 */
	public String getMasterHost(JdbcConnection connection, DatabaseUser sqlUser) {
		connection.setConnectUser(sqlUser);
		List<String> nodeList =	connection.executeSQLCommand("SELECT HOST FROM M_LANDSCAPE_HOST_CONFIGURATION WHERE HOST_STATUS IN ('OK','WARNING','INFO') AND INDEXSERVER_ACTUAL_ROLE IN ('MASTER', 'COORDINATOR')");
		if(nodeList.size() == 1){
			return nodeList.get(0);
		} else if(nodeList.size() == 0) {
			throw new HdbException("No SAP HANA master host was found. Please check your database configuration.");
		} else {
			throw new HdbException(nodeList.size() + " SAP HANA master hosts were found. Please check your database configuration.");
		}
	}
	
	/**
	 * Runs two lookups on M_HOST_INFORMATION for the host, first the offset and then the name; a
	 * missing value is logged and leaves that part of the returned DatabaseTimeZone unset, and
	 * more than one row throws.
	 */
	public DatabaseTimeZone getTimeZoneForHost(JdbcConnection connection, DatabaseUser sqlUser, String hostname) {
		connection.setConnectUser(sqlUser);
		DatabaseTimeZone tz = new DatabaseTimeZone();
        // The host name is bound as a parameter, not spliced into the SQL text.
        PreparedStatement statement = connection.prepareSQLCommand("SELECT VALUE FROM M_HOST_INFORMATION WHERE KEY='timezone_offset' AND HOST=?");
		try {
	        statement.setString(1, hostname);
		}
		catch(SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}
        List<String> result = connection.executeSQLCommand(statement);
        if(result.size() == 0) {
        	LogFactory.writeLogEntry(this.getClass(), "No time zone offset was found for host " + hostname);
        } else if(result.size() == 1) {
            String offsetString = result.get(0);
            try {
            	// A value such as "3600" sets offset 3600; a non-numeric value is logged, and the
            	// offset keeps whatever DatabaseTimeZone starts with instead of failing the call.
            	int offset = Integer.parseInt(offsetString);
            	tz.setOffset(offset);
            }
            catch(NumberFormatException e) {
            	LogFactory.writeLogEntry(this.getClass(), "Time zone offset " + offsetString + " is not a valid number: " + e.getMessage());
            }            
        } else {
            throw new HdbException(result.size() + " time zone offsets were found for host " + hostname + ". Please check your database configration.");
        }
        
        // The variable is reused for the name query; the same zero, one or many rule applies to
        // it.
        statement = connection.prepareSQLCommand("SELECT VALUE FROM M_HOST_INFORMATION WHERE KEY='timezone_name' AND HOST=?");
		try {
	        statement.setString(1, hostname);
		}
		catch(SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}
        result = connection.executeSQLCommand(statement);
        if(result.size() == 0) {
        	LogFactory.writeLogEntry(this.getClass(), "No time zone offset was found for host " + hostname);
        } else if(result.size() == 1) {
            String name = result.get(0);
            tz.setName(name);
		}
        else {
            throw new HdbException(result.size() + " time zone offsets were found for host " + hostname + ". Please check your database configration.");
		}
        		
		return tz;
	}
	
	/**
	 * Builds a map keyed by host name, running both time zone queries once for each host that
	 * getAllHosts returns.
	 */
	public Map<String,DatabaseTimeZone> getTimeZonesForAllHosts(JdbcConnection connection, DatabaseUser sqlUser) {
		Map<String,DatabaseTimeZone> timeZoneMap = new HashMap<String,DatabaseTimeZone>();
		List<String> allHosts = getAllHosts(connection, sqlUser);
		for(String host : allHosts) {
			DatabaseTimeZone timeZoneForHost = getTimeZoneForHost(connection, sqlUser, host);
			timeZoneMap.put(host, timeZoneForHost);
		}
		return timeZoneMap;
	}
	
	/**
	 * Looks up the host's net_publicname; if there is none, the internal name passed in is
	 * returned unchanged.
	 */
	public String getPublicNameForHost(JdbcConnection connection, DatabaseUser sqlUser, String host) {
		connection.setConnectUser(sqlUser);
		String key = "net_publicname";
        PreparedStatement statement = connection.prepareSQLCommand("SELECT VALUE FROM \"PUBLIC\".\"M_HOST_INFORMATION\" WHERE HOST=? AND KEY=?");
		try {
	        statement.setString(1, host);
	        statement.setString(2, key);
		}
		catch(SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}
        List<String> publicNameList = connection.executeSQLCommand(statement);
        if(publicNameList.size() == 0) {
        	LogFactory.writeLogEntry(this.getClass(), "No public name was found for host \'" + host + "\'. Using internal name.");
        	return host;
        }
        else if(publicNameList.size() == 1) {
            String publicName = publicNameList.get(0);
            LogFactory.writeLogEntry(getClass(), "Resolving public name: " + publicName);
            InetAddress address;
			try {
				// getByName resolves the public name, and getHostName then returns a host name for
				// that address, which for an IP literal may come from a reverse lookup; a failed
				// resolution is logged and rethrown as HdbException.
				address = InetAddress.getByName(publicName);
			} catch (UnknownHostException e) {
				String message = "An error occurred while resolving host " + publicName + ": " + e.getMessage();
				LogFactory.writeLogEntry(this.getClass(), message);
				throw new HdbException(message, e);
			} 
            String hostName = address.getHostName();
            LogFactory.writeLogEntry(getClass(), "Found host name \'" + hostName + "\' for host \'" + host + "\'");
            return hostName;
        } else {
        	// Two or more entries for one host and key count as a configuration error, not a
        	// choice.
        	String message = publicNameList.size() + " entries were found for host \'" + host + "\' and key \'" + key + "\', expected was 1. Please check your database configuration.";
            LogFactory.writeLogEntry(this.getClass(), message);
            throw new HdbException(message);
        }
	}
	
	/**
	 * Sets the connect user before each query, so whichever user was set last on the shared
	 * connection does not leak into this call.
	 */
	private List<String> executeStatement(String statement, JdbcConnection connection, DatabaseUser sqlUser) {
		connection.setConnectUser(sqlUser);
		return connection.executeSQLCommand(statement);
	}
	
	/**
	 * Returns the database users within this database system, leaving out SYS and the _SYS_ users.
	 * @param connectUser user which should be used to logon to the database, typically the SYSTEM user.
	 * @return list of the database users.
	 */
	public List<DatabaseUser> getDatabaseUsers(JdbcConnection connection, DatabaseUser connectUser) {
		List<DatabaseUser> users = new ArrayList<DatabaseUser>();
		connection.setConnectUser(connectUser);
		PreparedStatement statement = connection.prepareSQLCommand("SELECT USER_NAME FROM SYS.USERS");
		try {
			statement.execute();
			ResultSet result = statement.getResultSet();
			while(result.next()) {
				String userName = result.getString(1);
				// SYSTEM is mapped to the system user object, SYS and names starting with _SYS_
				// are skipped, and every other name becomes an SQL user.
				if(userName.startsWith("_SYS_") || userName.equals("SYS") || userName.equals("SYSTEM")) {
					if(userName.equals("SYSTEM")) {
						users.add(DatabaseSystemUserFactory.getUser());
					} else {
						continue;
					}
				} else {
					users.add(DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName(userName)));
				}
			}
		} catch (SQLException e) {
			throw new HdbException(e);
		} finally {
			// Closes the statement whether the loop finished or an SQLException was turned into
			// HdbException.
			IOUtils.closeQuietly(statement);
		}
		return users;
	}
	
	/**
	 * Reads the mode parameter of the multidb section in global.ini; the result is true only for
	 * the exact lowercase text multidb, and a null mode gives false.
	 */
	public boolean isMultiDB(JdbcConnection connection, DatabaseUser sqlUser) {
		connection.setConnectUser(sqlUser);
		DatabaseConfiguration globalConfig = new DatabaseConfiguration(connection, sqlUser, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
		DatabaseConfigurationSection multiDbSection = globalConfig.getSection("multidb");
		String mode = multiDbSection.getParameterValue("mode");
		//$JL-EQUALS$
		return "multidb".equals(mode);
	}
	
	/**
	 * Asks the connection for its mode; the stored databaseMode field is not changed by this call.
	 */
	public DatabaseMode getDatabaseMode(JdbcConnection connection, DatabaseUser connectUser) {
		connection.setConnectUser(connectUser);
		return connection.getDatabaseMode();
	}

	/**
	 * A null field on this side matches only a null field on the other side; any non-Database
	 * argument, null included, gives false.
	 */
	@Override
	public boolean equals(Object theirDatabase) {
		if (!(theirDatabase instanceof Database)) {
			return false;
		}
		
		Hostname theirHostname = ((Database)theirDatabase).getHostname();
		InstanceNumber theirInstanceNumber = ((Database)theirDatabase).getNumber();
		Sid theirSid = ((Database)theirDatabase).getSid();

		return (getHostname() == null ? theirHostname == null : getHostname().equals(theirHostname))
			&& (getSid() == null ? theirSid == null : getSid().equals(theirSid))
			&& (getNumber() == null ? theirInstanceNumber == null : getNumber().equals(theirInstanceNumber));
	}
	
	/**
	 * Combines the same three fields that equals compares, so equal databases get equal hash
	 * codes. Each step adds prime times result to result; with all three fields null the value
	 * goes 1, 32, 1024, 32768.
	 */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result += prime * result + (getHostname() == null ? 0 : getHostname().hashCode());
		result += prime * result + (getSid() == null ? 0 : getSid().hashCode());
		result += prime * result + (getNumber() == null ? 0 : getNumber().hashCode());
		return result;
	}
	
	public boolean isSystemDB() {
		return this.sid.isSystemDB();
	}

	public DatabaseMode getDatabaseMode() {
		return this.databaseMode;
	}
	
	/**
	 * Rebuilds the SID from its current text: SINGLE creates a Sid with the flag true, and
	 * MULTIPLE creates a TenantSid. A later setSid replaces it with whatever Sid is passed.
	 */
	public void setDatabaseMode(DatabaseMode databaseMode) {
		if(DatabaseMode.SINGLE == databaseMode) {
			this.sid = new Sid(this.sid.toString(), true);
		} else {
			this.sid = new TenantSid(this.sid.toString());
		}
		this.databaseMode = databaseMode;
		this.isDatabaseModeSet = true;
	}
	
	public boolean isDatabaseModeSet() {
		return this.isDatabaseModeSet;
	}

	public String getPort() {
		return this.port;
	}
	
	/**
	 * Returns the same port string as getPort, typed as Object.
	 */
	public Object getSqlPort() {
		return this.port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	
	public String getSystemDBPort() {
		return this.systemDBPort;
	}

	public void setSystemDBPort(String systemDBPort) {
		this.systemDBPort = systemDBPort;
	}

	public boolean isEncryptTrue() {
		return encrypt;
	}

	/**
	 * Accepts true, 1 or yes, ignoring case, and treats any other text as false; ssl must not be
	 * null. Returns the flag as it now stands.
	 */
	public boolean setEncrypt(String ssl) {
		// accept various ways of saying "true/yes"
		if (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("1") || ssl.equalsIgnoreCase("yes")) {
			this.encrypt = true;
		} else {
			this.encrypt = false;
		}
		return encrypt;
	}
	
	
	/**
	 * A string without a comma is read as '&'-separated pairs, so the default gives encrypt=true
	 * and validateCertificate=false. A single pair such as ENCRYPT=TRUE also takes this path, and
	 * its key keeps its original spelling. A string with a comma goes through setJDBCProperties
	 * into the shared properties field.
	 */
	public Properties getEncrytionProperties() {
		if(this.encryptPropertiesString.indexOf(",")==-1) {
			Properties encryptProps = new Properties();
			try {
				encryptProps.load(new StringReader(encryptPropertiesString.replace('&','\n')));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return encryptProps;
		} else {
			setJDBCProperties(this.encryptPropertiesString);
			return properties;
		}
		
	}

	/**
	 * Returns a new object with the same two values as the initial property string, independent of
	 * any string set later.
	 */
	public Properties getDefaultEncrytionProperties() {
		Properties encryptProps = new Properties();
		encryptProps.setProperty("encrypt", "true");
		encryptProps.setProperty("validateCertificate", "false");
		return encryptProps;
	}

	public void setEncryptProperties(String value) {
		/* if encrypt is not set yet, take it from the given properties */
		if(!this.encrypt) {
			checkPropsForEncrypt(value);
		}
		// True when encryption is off, or when the uppercased string lacks
		// VALIDATECERTIFICATE=FALSE. For example, ENCRYPT=TRUE,sslValidateCertificate=false
		// contains that text inside SSLVALIDATECERTIFICATE=FALSE, so validation becomes false.
		certificateValidation= (!encrypt || value.toUpperCase(Locale.ENGLISH).indexOf("VALIDATECERTIFICATE=FALSE")==-1);
		this.encryptPropertiesString = value;
	}
	
	/**
	 * Splits on commas and stops at the first ENCRYPT key, whatever its value, so a later
	 * duplicate is never read. It can only switch encrypt on; entries without exactly one '=' are
	 * ignored.
	 */
	private void checkPropsForEncrypt(String string) {
		String[] props = string.split(",");
		for(String prop: props) {
			String[] p = prop.split("=");
			if(p.length==2) {
				if("ENCRYPT".equalsIgnoreCase(p[0])) {
					String value = p[1];
					if("true".equalsIgnoreCase(value)) {
						encrypt = true;
					}
					return;
				}
			} 
		}
	}

	/**
	 * The first pass maps the connection property names onto JDBC names: ENCRYPT to encrypt,
	 * sslValidateCertificate to validateCertificate, and authenticationX509 unchanged. The second
	 * pass resolves store files and runs only when validation is in effect.
	 */
	private void setJDBCProperties(String value) {
		String[] props = value.split(",");
		//ENCRYPT is different in JDBC
		for(int i = 0; i < props.length; i++) {
			// Entries with no '=' are skipped; for a=b=c only b is used as the value.
			String[] prop = props[i].split("=");
			if(prop.length < 2) {
				continue;
			}
			if("ENCRYPT".equalsIgnoreCase(prop[0])) {
				//$JL-VALUE_META_DATA$ it comes directly from input and then into JDBC
				properties.put("encrypt", prop[1]);
			} else if ("sslValidateCertificate".equalsIgnoreCase(prop[0])) {
				//$JL-VALUE_META_DATA$ it comes directly from input and then into JDBC
				properties.put("validateCertificate", prop[1]);
			} else if("sslCryptoProvider".equalsIgnoreCase(prop[0])) {
				//ignored
			} else if("authenticationX509".equalsIgnoreCase(prop[0])) {
				properties.put(prop[0], prop[1]);
			} 
		}
		
		// A missing validateCertificate counts as true, so ENCRYPT=true alone is enough to enable
		// the store lookup.
		boolean validateCert = Boolean.parseBoolean(properties.getProperty("encrypt","false")) && Boolean.parseBoolean(properties.getProperty("validateCertificate","true"));
		if(validateCert) {
			for(int i = 0; i < props.length; i++) {
				String[] prop = props[i].split("=");
				if(prop.length < 2) {
					continue;
				}
				if("sslTrustStore".equalsIgnoreCase(prop[0])) {
					// The path is resolved through findSecureFile; if the file still isn't there,
					// the trust store is only logged as missing.
					String file = findSecureFile(prop[1]);
					if(checkFileExists(file)) {
						properties.put("trustStore", new JavaKeystore().getTrustStore(file));
					} else {
						LogFactory.writeLogEntry(this.getClass(), "Specified certificate file  " + file + " not found. Truststore for JDBC will not be created.");
					}
				} else if("sslKeyStore".equalsIgnoreCase(prop[0])) {
					// Unlike the trust store, a missing key store file is skipped without a log
					// entry.
					String file = findSecureFile(prop[1]);
					if(checkFileExists(file)) {
						properties.put("keyStore", new JavaKeystore().getKeyStore(file));
						properties.put("keyStorePassword", new JavaKeystore().getKeyStorePassword());
					}
				} else if("sslHostNameInCertificate".equalsIgnoreCase(prop[0])) {
					properties.put("hostNameInCertificate", prop[1]);
				}
			}
			// Fallback when no trust store was found. HDB_PSE_PATH_FOR_JDBC is checked first, then
			// SECUDIR, and the PSE file in that directory serves both stores. If that file is
			// absent, JavaKeystore's default stores are used, each one only when it is non-null.
			if(!properties.containsKey("trustStore")) {
				LogFactory.writeLogEntry(this.getClass(), "Validate certificate is set, but no truststore is given or found. Looking for " + Sapgenpse.SAPCLI_PSE + " in environment variables.");
				String envvar = "HDB_PSE_PATH_FOR_JDBC";
				String pseLocation = System.getenv(envvar);
				if (null == pseLocation) {
					envvar = "SECUDIR";
					pseLocation = System.getenv(envvar);
				}
				if (null == pseLocation) {
					LogFactory.writeLogEntry(this.getClass(), "Location for " + Sapgenpse.SAPCLI_PSE + " not set in connection properties. Set environment variable HDB_PSE_PATH_FOR_JDBC to a path containing a valid PSE file.");
				} else {
					LogFactory.writeLogEntry(this.getClass(), "Possible location found in " + envvar + ", looking for " + Sapgenpse.SAPCLI_PSE + " in: " + pseLocation);
					File sapcli = new File(pseLocation + "/" + Sapgenpse.SAPCLI_PSE);
					if(sapcli.exists() && sapcli.isFile()) {
						if(!properties.containsKey("trustStore")) {
							LogFactory.writeLogEntry(this.getClass(), "sslTrustStore not given, using " + sapcli.getAbsolutePath());
							properties.put("trustStore", new JavaKeystore().getTrustStore(sapcli.getAbsolutePath()));
						}
						// A key store already set from sslKeyStore is kept; only a missing one is
						// taken from the PSE file.
						if(!properties.containsKey("keyStore")) {
							LogFactory.writeLogEntry(this.getClass(), "sslKeyStore not given, using " + sapcli.getAbsolutePath());
							properties.put("keyStore", new JavaKeystore().getKeyStore(sapcli.getAbsolutePath()));
							properties.put("keyStorePassword", new JavaKeystore().getKeyStorePassword());
						}
					} else {
						LogFactory.writeLogEntry(this.getClass(), "sapcli.pse not found in: " + pseLocation  + ". Please check security settings.");
						String store = new JavaKeystore().getDefaultTrustStore();
						if(store != null) {
							properties.put("trustStore", store);
						}
						store = new JavaKeystore().getDefaultKeyStore();
						if(store != null) {
							properties.put("keyStore", store);
							properties.put("keyStorePassword", new JavaKeystore().getKeyStorePassword());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Takes a file name (optionally with path) and tries to locate the file. If there is a matching file the absolute path is returned. If the given path is relative, the filename is also tried to be searched in $SECUDIR. If $SECUDIR is not set and the path is relative the given path is returned.
	 * @param fileName relative or absolute file name
	 * @return the absolute path of the found file, otherwise the given file name
	 */
	private String findSecureFile(String fileName) {
		// For example, certs/a.pse that does not exist relative to the working directory is looked
		// up as a.pse directly under SECUDIR; only the file name part is used there.
		File file = new File(fileName);
		if(file.exists()) {
			return file.getAbsolutePath();
		} else if(!file.isAbsolute()) {
			String secudir = System.getenv("SECUDIR");
			if(null==secudir) {
				LogFactory.writeLogEntry(this.getClass(), "Specified store " + fileName + " is not an absolute path and $SECUDIR is not set. Store not set.");
			} else {
				LogFactory.writeLogEntry(this.getClass(), "Specified store " + fileName + " is not an absolute path. Looking for file in " + secudir + "." );
				File pse = new File(secudir + "/" + file.getName());
				if(pse.exists()) {
					return pse.getAbsolutePath();
				}
			}
		}
		return fileName;
	}
	
	
	/**
	 * A directory at the path also counts as existing.
	 */
	private boolean checkFileExists(String fileName) {
		File file = new File(fileName);
		if(file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * False until setEncryptProperties has run; after that it reflects only the string from the
	 * last call.
	 */
	public boolean validateCertificate() {
		return certificateValidation;
	}
	
	/**
	 * Uses the same accepted words as setEncrypt; the flag is only stored and read back by
	 * getForceEncrypt.
	 */
	public void setForceEncrypt(String force) {
		if(force.equalsIgnoreCase("true") || force.equalsIgnoreCase("1") || force.equalsIgnoreCase("yes")) {
			this.forceEncrypt = true;
		} else {
			this.forceEncrypt = false;
		}
	}
	
	public boolean getForceEncrypt() {
		return forceEncrypt;
	}
	
	/**
	 * Checks if the database supports X509 client authentication
	 * @return true if the database revision supports this feature
	 */
	public boolean supportsClientPKI(JdbcConnection connection) {
		return connection.supportsClientPKI();
	}
	
	/**
	 * Generates the root certificate for client PKI, if no root certificate exists yet.
	 * @param connection a working SAP HANA database connection
	 * @return true if the certificate is generated, false otherwise
	 * @throws SQLException if a statement fails
	 */
	public boolean generatePKI(JdbcConnection connection) throws SQLException {
		// The update runs only when the count text is exactly "0", so an existing root certificate
		// is left alone. An SQLException from either statement reaches the caller, and all three
		// resources are closed in finally.
		String count = "SELECT COUNT(*) FROM CERTIFICATES WHERE CERTIFICATE_NAME = '_SYS_CLIENTPKI_ROOT_CERT'";
		String update = "ALTER SYSTEM CLIENTPKI UPDATE ROOT CA";
		PreparedStatement statement = connection.prepareSQLCommand(count);
        ResultSet rs = null;
        Statement updateSQL = null;
        boolean updated = false;
        try {
            rs = statement.executeQuery();
            if(rs.next()) {
            	String val = rs.getString(1);
                if("0".equals(val)) {
                	LogFactory.writeLogEntry(getClass(), "No certificate for the client PKI found. Updating ROOT CA...");
                	updateSQL = connection.createStatement();
                	updateSQL.execute(update);
                	updated = true;
                }
            }
        } finally {
            IOUtils.closeQuietly(rs);
            IOUtils.closeQuietly(updateSQL);
            IOUtils.closeQuietly(statement);
        }
        return updated;
	}
	
	/**
	 * Writes the client PKI root certificate to a file. If {@code generate} is true, it is generated first if needed.
	 * @param connection a working SAP HANA database connection
	 * @param generate if true, the client PKI is generated prior to dumping (if needed)
	 * @return the certificate that was written to file or null
	 */
	public String getPKI(JdbcConnection connection, boolean generate) {
		// The file is named from the SID in the working directory; SID HDB gives
		// clientpki_HDB.cer.
		String pki = "clientpki_" + this.getSid().toString() + ".cer";
		String sql = "SELECT CERTIFICATE FROM CERTIFICATES WHERE CERTIFICATE_NAME = '_SYS_CLIENTPKI_ROOT_CERT'";
		String val = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			if(generate) {
				generatePKI(connection);
			}
			statement = connection.prepareSQLCommand(sql);
			LogFactory.writeLogEntry(getClass(), "Executing [" + sql + "]...");
			resultSet = statement.executeQuery();
			// Only the first row is used.
			if(resultSet.next()) {
				val = resultSet.getString(1);
				LogFactory.writeLogEntry(this.getClass(), "Writing client PKI to file: " + pki);
				try {
					File pkifile = new File(pki);
					// Deleting first means the append-mode writer leaves a file holding only this
					// certificate.
					if(pkifile.exists()) {
						pkifile.delete();
					}
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(pki, true))) {
						writer.append(val);
					}
				} catch (IOException e) {
					// A write failure is only printed; the certificate text read from the database
					// is still returned.
					e.printStackTrace();
				}
			} else {
				LogFactory.writeLogEntry(this.getClass(), "No PKI found.");
			}
		} catch(Exception e) {
			LogFactory.writeLogEntry(this.getClass(),"Error execute SQL Statement: \"" + sql + "\". " + " [" + e.getMessage() + "]");
		} finally {
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(statement);
		}
		return val;
	}
}
