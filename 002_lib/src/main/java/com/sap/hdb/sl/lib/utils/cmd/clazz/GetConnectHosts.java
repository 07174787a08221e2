/*
 * Chooses between the single-database and multi-database host lookup commands. setArguments keeps
 * the parameter map in the inherited parameters field and builds the database, connect user and
 * driver. execute connects as the connect user and runs the matching command by name through
 * executeCmdClazz.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

public class GetConnectHosts extends BatchExecutionBase {
	
	private Database database = null;
	private DatabaseUser connectUser = null;	
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	protected GetConnectHosts() {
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
		// The connect user must be set before isMultiDB is queried, since that query runs over
		// this connection.
		this.connection.setConnectUser(this.connectUser);
		
		// This connection only decides the variant; the delegated command performs the lookup
		// itself.
		if(this.connection.isMultiDB()) {
			executeCmdClazz(CmdClazzName.GET_CONNECT_HOSTS_MULTI_DB);
		} else {
			executeCmdClazz(CmdClazzName.GET_CONNECT_HOSTS_SINGLE_DB);
		}
	}

}
