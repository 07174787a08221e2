/*
 * Stops and then drops a tenant database through a connection to the system database, acting as
 * the system database user. setArguments takes the tenant SID from the DATABASE_SID parameter and
 * builds the connection target from the same parameters, with its SID replaced by SYSTEMDB.
 * Nothing happens if the tenant does not exist, and no result is written.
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
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

/**
 * Class to stop and drop a tenant database.
 *
 */
public class DropDatabaseTenant implements CmdClazz {

	private JdbcDriver jdbcDriver = null;
	private Sid tenantSid = null;
	private Database systemDatabase = null;
	private DatabaseSystemUser systemDatabaseUser = null;

	protected DropDatabaseTenant() {
	}

	/**
	 * @see CmdClazz#setArguments(CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.jdbcDriver = new JdbcDriver(parameters);
		this.tenantSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
		this.systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		this.systemDatabase = InstanceFactory.getDatabaseInstance(parameters);
		// The database instance comes from the tenant parameters, so its SID is overwritten here
		// to point the connection at the system database instead.
		this.systemDatabase.setSid(new Sid("SYSTEMDB"));
	}

	/**
	 * @see CmdClazz#execute()
	 */
	@Override
	public void execute() {

		// Create JDBC connection
		JdbcConnection connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.systemDatabase);
		
		// The tenant database SID must be set
		if(this.tenantSid.get().isEmpty()) {
			throw new HdbException("Database SID must not be empty!");
		}
		
		DatabaseTenant databaseTenant = InstanceFactory.getDatabaseTenant(tenantSid, connection);
		// The tenant is stopped before it is dropped; a tenant that does not exist skips both
		// steps.
		if(databaseTenant.exists(connection, systemDatabaseUser)) {
			databaseTenant.stop(connection, systemDatabaseUser);
			databaseTenant.drop(connection, systemDatabaseUser);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		// Nothing to do here...
	}
}
