/*
 * Connects to the system database, checks that the named tenant exists, and writes the public name
 * of each tenant host that has the master configuration role, with one append per host.
 * setArguments and setResultFileWriter must run before execute, because execute reads the fields
 * they fill. If a failure's cause is a SQLException, the database is assumed not to be installed
 * yet, and the host the user entered is written instead. Any other HdbException, including the one
 * for a missing tenant, propagates.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.sql.SQLException;
import java.util.List;

public class GetConnectHostsMultiDB implements CmdClazz {

	private Database systemDatabase = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private ResultFileWriter resultFileWriter;
	/**
	 * Built from the parameter map and used both to look up the tenant and in the missing-tenant
	 * message.
	 */
	private Sid tenantName = null;
	private DatabaseUser connectUser = null;
	
	protected GetConnectHostsMultiDB() {}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameterMap) {
		this.tenantName = new Sid(parameterMap);
		this.systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameterMap);
		this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameterMap);
		this.jdbcDriver = new JdbcDriver(parameterMap);
	}

	@Override
	public void execute() {
		List<String> hosts = null;
		try {
			// Every execute call opens a new connection, and it goes to the system database rather
			// than the tenant.
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
			
			DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantName, connection);
			
			// Checking existence first means a missing tenant is reported by name before any host
			// query is made.
			if (!tenant.tenantExists(connection, connectUser)) {
				throw new HdbException(tenantName.toString() + ", Database tenant does not exist!");
			}
			
			hosts = tenant.getAllHostsWithConfigRoleMaster(connection, connectUser);
		} catch (HdbException e) {
			if (e.getCause() instanceof SQLException) {
				LogFactory.writeLogEntry(this.getClass(), "An error occurred while connecting to the database ("
						+ e.getMessage() + "). Assuming the database will be installed and returning the host entered by the user.");
				resultFileWriter.append(systemDatabase.getHostname().get());
				return;
			} else {
				throw e;
			}
			
		}
		
		for (String host : hosts) {
			// Public names are resolved through the system database object, using the same
			// connection and connect user as the tenant query. No port is added and empty names
			// are not filtered.
			String publicName = systemDatabase.getPublicNameForHost(connection, connectUser, host);
			
			resultFileWriter.append(publicName);
		}
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
		this.resultFileWriter = resultFileWriter;
	}

}
