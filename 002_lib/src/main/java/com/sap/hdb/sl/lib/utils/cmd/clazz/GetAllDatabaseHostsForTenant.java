/*
 * Lists the index server hosts of a tenant on a multi-tenant system and writes each host's public
 * name to the result writer. setArguments reads the tenant Sid, the database, the system user and,
 * only when its password is among the parameters, a system database user. execute opens a new
 * connection on every call, rejects single-container systems, resolves the tenant from the Sid and
 * queries its hosts. As in GetAllDatabaseHosts, an error whose innermost HdbException has an
 * SQLException cause makes it write the host name from the parameters instead.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

import java.sql.SQLException;
import java.util.Set;

public class GetAllDatabaseHostsForTenant implements CmdClazz {
	private ResultFileWriter resultFileWriter;
	
	private Database database = null;
	private DatabaseTenant tenantDatabase = null;
	private DatabaseSystemUser systemDatabaseUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private DatabaseSystemUser systemUser = null;
	private Sid databaseSid = null;

	protected GetAllDatabaseHostsForTenant() {
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.databaseSid = new Sid(parameters);
		// The system database user is optional; leaving it null makes execute use the tenant-side
		// host query with the ordinary system user.
		if (parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD)) {
			this.systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		}
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		Set<Hostname> allHosts;
		try {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
			// The tenant lookup below depends on a multi-container system, so a single-container
			// system fails the command here.
			if(! connection.isMultiDB() ) {
				throw new HdbException(CmdClazzName.GET_ALL_DATABASE_HOSTS_FOR_TENANT + ", CmdClazz requires a multi-tenant container systems.");				
			}
			this.tenantDatabase = InstanceFactory.getDatabaseTenant(this.databaseSid, this.connection);
			// With a system database user, hosts are read through the system database; otherwise
			// they are read with the tenant's system user.
			if ( null != this.systemDatabaseUser ) {
				allHosts = this.tenantDatabase.getIndexserverHostsSystemDB(this.connection, this.systemDatabaseUser);
			} else {
				allHosts = this.tenantDatabase.getIndexserverHosts(this.connection, this.systemUser);
			}
		} catch (HdbException e) {
			// The same cause walk as in GetAllDatabaseHosts: only an SQLException under the
			// innermost HdbException triggers the fallback.
			Throwable t = e;
			while (t.getCause() instanceof HdbException) {
				t = t.getCause();
			}
			if (t.getCause() instanceof SQLException) {
				LogFactory.writeLogEntry(this.getClass(),
						"An error occurred while connecting to the database (" + t.getMessage()
								+ "). Assuming the database will be installed and returning the host entered by the user.");
				this.resultFileWriter.append(this.database.getHostname().get());
				return;
			}
			throw e;
		}
		for (Hostname host : allHosts) {
			// Public names are always looked up with the ordinary system user, even when the hosts
			// came from the system database query.
			String hostName = this.tenantDatabase.getPublicNameForHost(this.connection, this.systemUser, host.get());
			this.resultFileWriter.append(hostName);
		}
	}
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
