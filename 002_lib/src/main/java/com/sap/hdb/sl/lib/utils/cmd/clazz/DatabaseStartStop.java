/*
 * Starts or stops one tenant database. It connects to the system database with the system database
 * user and resolves the tenant named by DATABASE_SID through that connection. The TENANT_ACTION
 * value then decides whether tenant.start or tenant.stop runs; any other value is only logged.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTenant;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

public class DatabaseStartStop implements CmdClazz {
	private Sid tenantSid;
	private DatabaseSystemUser systemDatabaseUser;
	private Database systemDatabase;
	private JdbcDriver jdbcDriver;
	private ResultFileWriter resultWriter;
	private String action;

	protected DatabaseStartStop() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
		systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		action = parameters.get(CmdClazzParameterName.TENANT_ACTION).getValue();
	}

	@Override
	public void execute() {

		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
		// The tenant is looked up over the system database connection. The user is passed directly
		// to start or stop rather than set on the connection.
		DatabaseTenant tenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);

		// Matching ignores case, so "stop" and "Stop" both stop the tenant.
		if (action.equalsIgnoreCase("STOP")) {
			LogFactory.writeLogEntry(getClass(), "Stopping HANA tenant " + tenantSid);
			tenant.stop(connection, systemDatabaseUser);
		} else if (action.equalsIgnoreCase("START")) {
			LogFactory.writeLogEntry(getClass(), "Starting HANA tenant " + tenantSid);
			tenant.start(connection, systemDatabaseUser);
		} else {
			LogFactory.writeLogEntry(getClass(), "No action perform on Database " + tenantSid + ".");
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
