/*
 * Drops and re-creates a tenant database through the system database and writes "true" or "false"
 * to the result file. setArguments must run first; it reads the tenant SID, password and optional
 * high isolation settings, and points the database object at SYSTEMDB. execute reads the existing
 * tenant's master host, port and slave hosts and saves them in HdbsllibMem before stopping and
 * dropping it. If the tenant is missing, it reads values saved by an earlier run instead. The
 * saved values are deleted only after the tenant was created again, so a run that fails after the
 * drop leaves them for the next run.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabasePort;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.instance.Instance;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUserAdmin;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-create a complete tenant database. Before dropping the existing one,
 * its master host, port and slave hosts are saved in HdbsllibMem. After that
 * the tenant is recreated with the saved information. If the tenant does not
 * exist, it will create a new one.
 *
 */
public class RecreateDatabaseTenant implements CmdClazz {

	/**
	 * Filled from DATABASE_SYSTEM_USER_PASSWORD and passed to every create call, so the recreated
	 * tenant gets this password.
	 */
	private DatabaseSqlUserPassword tenantPassword = null;

	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private ResultFileWriter resultFileWriter;
	private Sid tenantSid = null;
	private Database systemDatabase = null;
	private DatabaseSystemUser systemDatabaseUser = null;
	/**
	 * Only "high", in any letter case, changes behaviour; any other value creates the tenant with
	 * default isolation.
	 */
	private String dbIsolationLevel = "low";
	
	private String tenantOsUser = "";
	private String tenantOsGroup = "";
	
	/**
	 * These three keys name the entries in HdbsllibMem; saveTenantInfo, deleteTenantInfo and the
	 * read methods must use the same keys.
	 */
	private final static String MASTER_HOSTNAME = "[Tenant_Master_Hostname]"; 
	private final static String PORT_NUMBER = "[Tenant_Port_Number]";
	private final static String SLAVE_HOSTNAMES = "[Tenant_Slave_Hostname]";

	/**
	 * Protected constructor
	 */
	protected RecreateDatabaseTenant() {
	}

	/**
	 * Set the required parameters.
	 */
	public void setArguments(CmdClazzParameterMap parameters) {
		this.tenantPassword = PasswordFactory.getDatabaseSqlUserPassword(
				parameters.get(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD).getValue());
		this.jdbcDriver = new JdbcDriver(parameters);
		// DATABASE_SID names the tenant here, while the database object built below is forced to
		// SYSTEMDB.
		this.tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
		
		this.systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		this.systemDatabase = InstanceFactory.getDatabaseInstance(parameters);
		// All SQL in this command goes through the system database, whatever SID the parameters
		// carry.
		systemDatabase.setSid(new Sid("SYSTEMDB"));
		
		if (parameters.containsKey(CmdClazzParameterName.DB_ISOLATION_LEVEL)) { 
			dbIsolationLevel = parameters.get(CmdClazzParameterName.DB_ISOLATION_LEVEL).getValue();
			if (dbIsolationLevel.equalsIgnoreCase("high")) {
				// Isolation level high needs both TENANT_OS_USER and TENANT_OS_GROUP. If either is
				// missing, "false" and the message go to the result file and the command aborts
				// (the runner sets the writer before setArguments).
				if (!(parameters.containsKey(CmdClazzParameterName.TENANT_OS_USER))
						|| !(parameters.containsKey(CmdClazzParameterName.TENANT_OS_GROUP))) {
					resultFileWriter.append("false");
					String errorText = "RECREATE_DATABASE_TENANT was started with parameter DB_ISOLATION_LEVEL=high.\n"
							+ "Specify also TENANT_OS_USER and TENANT_OS_GROUP for the tenant creation.";
					resultFileWriter.append(errorText);
					throw new HdbException(errorText);
				}	
				this.tenantOsUser = parameters.get(CmdClazzParameterName.TENANT_OS_USER).getValue();
				this.tenantOsGroup = parameters.get(CmdClazzParameterName.TENANT_OS_GROUP).getValue();
			} 
		}
	}

	/**
	 * At first the connection to the system database is opened. After that the
	 * required tenant object is instanced. If the tenant exists, its master
	 * host, port and slave hosts are saved and the tenant is stopped and
	 * dropped; otherwise previously saved information is read. Then the tenant
	 * is created with this information.
	 */
	public void execute() {
		// The connection is opened before the SID check, so an empty SID still needs a reachable
		// system database.
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.systemDatabase);
		if (this.tenantSid.get().isEmpty()) {
			String errorText = "Database SID must not be empty!";
			resultFileWriter.append("false");
			resultFileWriter.append(errorText);
			throw new HdbException(errorText);
		}
		// The tenant object is built before the existence check, so the high isolation setting is
		// in place for the create further down.
		DatabaseTenant databaseTenant = InstanceFactory.getDatabaseTenant(this.tenantSid, connection);
		if (dbIsolationLevel.equalsIgnoreCase("high")) {
			// The OS user and group are the values read by setArguments; they stay empty strings
			// unless DB_ISOLATION_LEVEL is high.
			databaseTenant.setIsolationLevelHigh(tenantOsUser, tenantOsGroup);
		}
		boolean tenantExists = false;
		Hostname masterHost = null;
		DatabasePort port = null;
		List<Hostname> slaveNodes = null;
		try {
			tenantExists = databaseTenant.exists(this.connection, this.systemDatabaseUser);
			if (tenantExists) {
				LogFactory.writeLogEntry(this.getClass(), "Tenant database found. Save information before recreate.");
				masterHost = databaseTenant.getMasterHost(this.connection, this.systemDatabaseUser);
				port = databaseTenant.getPortWithSystemDB(this.connection, this.systemDatabaseUser);
				slaveNodes = databaseTenant.getSlaveHosts(this.connection, this.systemDatabaseUser);

				// Saving comes before stop and drop, so the values survive if either of those
				// calls fails.
				saveTenantInfo(masterHost, port, slaveNodes);

				databaseTenant.stop(this.connection, this.systemDatabaseUser);
				databaseTenant.drop(this.connection, this.systemDatabaseUser);

			} else {
				LogFactory.writeLogEntry(this.getClass(), "Tenant database does not exist. Checking HdbsllibMem...");
				masterHost = getMasterHostnameFromMem();
				port = getPortNumberFromMem();
				// When nothing was saved, the master host and port come back null and the slave
				// list comes back empty rather than null.
				slaveNodes = getSlaveHostanamesFromMem();
			}

			if (masterHost == null) {
				// A missing master host falls back to the system database's master host. For
				// example, a new tenant with nothing in HdbsllibMem is placed there.
				masterHost = new Hostname(systemDatabase.getMasterHost(this.connection, this.systemDatabaseUser));
			}

			createTenant(databaseTenant, this.connection, this.tenantPassword, this.systemDatabaseUser, masterHost, port,
					slaveNodes);

			// Creation is followed by a wait for PKI only when the database is encrypted and the
			// connection supports client PKI.
			if (this.connection.getDatabase().isEncryptTrue() && this.connection.supportsClientPKI()) {
				databaseTenant.waitForPKI(this.connection, systemDatabaseUser);
			}
			deleteTenantInfo();
			
			DatabaseUserAdmin admin = DatabaseUserAdmin.getInstance();
			if (admin != null) {
				// The user admin state is reset only if an instance is returned; it may be null
				// here.
				admin.resetInitialState();
			}

		} catch (HdbException e) {
			// Every HdbException inside the try writes "false" before it is rethrown, plus the
			// license message when the license has expired. "true" is written only when the try
			// block ends normally.
			this.resultFileWriter.append("false");
			if (e.testLicenseExpired()) {
				this.resultFileWriter.append(HdbException.LICENSE_EXPIRED);
			}
			LogFactory.writeLogEntry(getClass(), "Recreate Database Tenant ended with error: " + e.getMessage());
			
			throw e;
		}
		this.resultFileWriter.append("true");
	}

	/**
	 * Without a port, the tenant is created on the master host alone and the slave list is
	 * ignored. With a port, each slave host gets an indexserver service on that same port after
	 * creation.
	 */
	private void createTenant(DatabaseTenant databaseTenant, JdbcConnection connection,
			DatabaseSqlUserPassword tenantSystemUserPassword, DatabaseSystemUser systemDatabaseUser, Hostname hostName,
			DatabasePort port, List<Hostname> slaveNodes) {
		
		if (port == null) {
			databaseTenant.create(this.connection, this.tenantPassword, this.systemDatabaseUser, hostName);
		} else {
			databaseTenant.create(this.connection, this.tenantPassword, this.systemDatabaseUser, hostName, port);
			for (Hostname slaveNode : slaveNodes) {
				databaseTenant.addService(Instance.ServiceName.INDEXSERVER, slaveNode, port, this.connection, this.systemDatabaseUser);
			}
		}
	}
	
	/**
	 * Stores the port as a decimal string and joins the slaves with commas. For slaves h1 and h2
	 * the loop builds ",h1,h2" and substring(1) saves "h1,h2". With no slaves the slave key is not
	 * written at all.
	 */
	private void saveTenantInfo(Hostname masterHost, DatabasePort port, List<Hostname> slaveNodes) {
		String slave_host_list = new String("");
		HdbsllibMem mem = HdbsllibMem.getInstance();
		
		mem.save(RecreateDatabaseTenant.MASTER_HOSTNAME, masterHost.toString());
		mem.save(RecreateDatabaseTenant.PORT_NUMBER, port.getAsInteger().toString());
		
		if (slaveNodes != null && !slaveNodes.isEmpty()) {
			for (Hostname slaveNode : slaveNodes) {
				slave_host_list = slave_host_list + "," + slaveNode.toString();
			}
			mem.save(RecreateDatabaseTenant.SLAVE_HOSTNAMES, slave_host_list.substring(1));
		}
	}
	
	/**
	 * Removes all three keys after a successful recreate, so a later run on a missing tenant does
	 * not reuse stale hosts or ports.
	 */
	private void deleteTenantInfo() {
				
		HdbsllibMem mem = HdbsllibMem.getInstance();
		
		mem.delete(RecreateDatabaseTenant.MASTER_HOSTNAME);
		mem.delete(RecreateDatabaseTenant.PORT_NUMBER);
		mem.delete(RecreateDatabaseTenant.SLAVE_HOSTNAMES);
	}	
	
	private Hostname getMasterHostnameFromMem() {
		
		HdbsllibMem mem = HdbsllibMem.getInstance();
		String host = mem.read(RecreateDatabaseTenant.MASTER_HOSTNAME);
		Hostname hostname = null;
		
		// Null means no saved value, and execute then falls back to the system database's master
		// host.
		if (null != host) {
			hostname = new Hostname(host);
		}
		
		return hostname;
	}
	
	private DatabasePort getPortNumberFromMem() {

		HdbsllibMem mem = HdbsllibMem.getInstance();
		String port = mem.read(RecreateDatabaseTenant.PORT_NUMBER);
		DatabasePort portNumber = null;

		// Null means no port was saved, which makes createTenant take the branch without a port.
		if (null != port) {
			portNumber = new DatabasePort(port);
		}

		return portNumber;
	}
	
	private List<Hostname> getSlaveHostanamesFromMem() {
		HdbsllibMem mem = HdbsllibMem.getInstance();
		String slave_host_list = mem.read(RecreateDatabaseTenant.SLAVE_HOSTNAMES);
		List<Hostname> slaveHostnames = new ArrayList<Hostname>();
		
		if (null != slave_host_list){
			
			// This reverses the join in saveTenantInfo, so "h1,h2" becomes the two host names h1
			// and h2.
			String[] list = slave_host_list.split(",");
			for (int i = 0; i<list.length; i++){
				slaveHostnames.add(new Hostname(list[i]));
			}
		}
		return slaveHostnames;
	}
	
	
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}

}
