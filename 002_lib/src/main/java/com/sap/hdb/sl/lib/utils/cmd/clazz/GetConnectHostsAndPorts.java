/*
 * Does the same dispatch as GetConnectHosts, but for hosts together with their ports. execute
 * connects as the connect user, asks whether the system is multi-database, and runs the
 * multi-database or single-database variant through executeCmdClazz. CONNECT_HOSTS_AND_PORTS is
 * the key shared with the variants for storing their result in the batch result keeper.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

public class GetConnectHostsAndPorts extends BatchExecutionBase {
	private Database database = null;
	private DatabaseUser connectUser = null;	
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	/**
	 * GetConnectHostsAndPortsMultiDB stores its joined host list under this key, so a caller
	 * reading the batch result looks it up by this name.
	 */
	public static String CONNECT_HOSTS_AND_PORTS = "CONNECT_HOSTS_AND_PORTS";
	
	protected GetConnectHostsAndPorts() {
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.parameters = parameters;
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		this.connection.setConnectUser(this.connectUser);
		
		// The variant named here receives the parameter map kept by setArguments.
		if(this.connection.isMultiDB()) {
			executeCmdClazz(CmdClazzName.GET_CONNECT_HOSTS_AND_PORTS_MULTI_DB);
		} else {
			executeCmdClazz(CmdClazzName.GET_CONNECT_HOSTS_AND_PORTS_SINGLE_DB);
		}	
	}
}
