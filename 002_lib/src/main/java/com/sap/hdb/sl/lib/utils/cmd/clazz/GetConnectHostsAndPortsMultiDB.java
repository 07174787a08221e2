/*
 * Builds a JDBC host list for a tenant on a multi-tenant system and reports it to both the result
 * writer and the batch result keeper. setArguments reads the tenant Sid, system database, connect
 * user, driver and an optional extra option. execute connects to the system database, checks that
 * the tenant exists, and collects the tenant's hosts with the master config role plus its SQL
 * port. It joins these into "host:port;host:port" and keeps the list only if a test connection
 * with it succeeds; otherwise it uses the system database's host name with the tenant port.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabasePort;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.Arrays;
import java.util.List;

public class GetConnectHostsAndPortsMultiDB extends BatchExecutionBase {
	private ResultFileWriter resultFileWriter;
	
	private Database systemDatabase = null;
	private DatabaseUser connectUser = null;	
	private JdbcDriver jdbcDriver = null;
	private Sid tenantName = null;
	private String option = null;
	/**
	 * Starts true, and only the ADD_OPTIONS value can clear it; once cleared, it stays false for
	 * later execute calls on the same object.
	 */
	private boolean resolve_net_publicname = true;
	
	protected GetConnectHostsAndPortsMultiDB() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
			tenantName = new Sid(parameters);
			systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
			connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);
			jdbcDriver = new JdbcDriver(parameters);
			
			if (parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {				
				this.option = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
			}
						
		this.parameters = parameters;
	}

	@Override
	public void execute() {
		// When no keeper was injected by a batch run, one is created so the result is still
		// recorded.
		if ( null == this.resultKeeper ) {
			this.resultKeeper = new BatchExecutionResult();
		}
	
		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
		DatabaseTenant databaseTenant = InstanceFactory.getDatabaseTenant(tenantName, connection);
		// A missing tenant fails the command before any hosts or ports are queried.
		if(!databaseTenant.tenantExists(connection, connectUser)) {
			throw new HdbException(tenantName.toString() + ", Database tenant does not exist!");
		}
		
		List<String> allHosts = databaseTenant.getAllHostsWithConfigRoleMaster(connection, connectUser);	
		DatabasePort port = databaseTenant.getSqlPort(connection, connectUser); 

		// Expects "resolve_net_publicname=<value>": "false", "0" or "no" disable resolution, and
		// any other value leaves it on.
		if (null != this.option && this.option.startsWith("resolve_net_publicname=") ) {
			String  found = option.substring(option.indexOf("=")+1);
			if (found.equals("false") || found.equals("0") || found.equals("no")) {
				resolve_net_publicname = false;
				LogFactory.writeLogEntry(getClass(),
					"Function was called with option " +  this.option + ". Will not resolve the hosts to net_publicname.");
			}	
		}
		
		String hostsString= "";
		for (String host : allHosts) {
			// Without resolution, each raw host gets the port appended; for example, hosts h1 and
			// h2 with port 30015 give "h1:30015;h2:30015".
			if (!resolve_net_publicname) {
				String hostWithPort = host + ":" + port.get();
				if ( hostsString.length() > 0 ) {
					hostsString = hostsString + ";" + hostWithPort;
				} else {
					hostsString = hostWithPort;
				}	
				continue;
			}
			
			String publicName = databaseTenant.getPublicNameForHost(connection, connectUser, host);
			// A host whose public name comes back empty is left out of the list rather than
			// written as a bare port.
			if (publicName.length() > 0) {
				String publicNameWithPort = publicName + ":" + port.get();
				
				if ( hostsString.length() > 0) {
					hostsString = hostsString + ";" + publicNameWithPort;
				} else {
					hostsString = publicNameWithPort;
				}
			}	
		}
		LogFactory.writeLogEntry(getClass(), "HANA public name(s) resolution: " + Arrays.toString(hostsString.split(";")));

		String result = "";
		// The joined list is tried as a multi-host URL; if that connection fails, the result falls
		// back to a single host entered in the parameters.
		if (connection.testConnectionUrl("jdbc:sap://" + hostsString)) {
			result = hostsString;
		} else {
			result = this.systemDatabase.getHostname().get() + ":" + port.get();
		}
		
		// Both outputs are optional, so the command works inside a batch without a writer or
		// standalone with one.
		if (null != this.resultFileWriter) {	
			this.resultFileWriter.append(result.toString());
		}
		if (null != this.resultKeeper) {
			this.resultKeeper.addResult(GetConnectHostsAndPorts.CONNECT_HOSTS_AND_PORTS, result);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
