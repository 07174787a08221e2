/*
 * Queries one database for its hosts with the master configuration role and writes each host's
 * public name through the result writer. Each host gets one append, with no port and no filtering
 * of empty names. setArguments and setResultFileWriter have to be called before execute. If the
 * query fails with a SQLException as its cause, the user-entered host is written instead; other
 * HdbExceptions propagate.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.sql.SQLException;
import java.util.List;

public class GetConnectHostsSingleDB implements CmdClazz {
	
	private Database database = null;
	private DatabaseUser connectUser = null;
	private JdbcDriver jdbcDriver = null;
	/**
	 * Created on the first execute call and reused by later calls on the same object.
	 */
	private JdbcConnection connection = null;
	private ResultFileWriter resultFileWriter;
	
	protected GetConnectHostsSingleDB() {}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameterMap) {
		this.database = InstanceFactory.getDatabaseInstance(parameterMap);
		this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameterMap);
		this.jdbcDriver = new JdbcDriver(parameterMap);
	}

	@Override
	public void execute() {
		List<String> hosts = null;
		try {
			if (null == connection) {
				connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
			}
			hosts = database.getAllHostsWithConfigRoleMaster(connection, connectUser);
		} catch (HdbException e) {
			// Only an SQL cause triggers the fallback, which assumes the database is not installed
			// yet.
			if (e.getCause() instanceof SQLException) {
				LogFactory.writeLogEntry(this.getClass(), "An error occurred while connecting to the database ("
						+ e.getMessage() + "). Assuming the database will be installed and returning the host entered by the user.");
				resultFileWriter.append(database.getHostname().get());
				return;
			} else {
				throw e;
			}
			
		}
		
		for (String host : hosts) {
			String hostname = database.getPublicNameForHost(connection, connectUser, host);
			resultFileWriter.append(hostname);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
		this.resultFileWriter = resultFileWriter;
	}

}
