/*
 * Looks up every host of one database that has the master configuration role, maps each to its
 * public name, and joins them as host:port entries separated by semicolons. execute reads the
 * database, connect user, driver and writer fields, so setArguments and setResultFileWriter must
 * be called before it. The joined list is checked with a trial JDBC URL, and if that check fails
 * the host the user entered is written instead. The same fallback applies when the host query
 * fails with an SQL cause.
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
import java.util.Arrays;
import java.util.List;

public class GetConnectHostsAndPortsSingleDB implements CmdClazz {
	
	private Database database = null;
	private DatabaseUser connectUser = null;
	private JdbcDriver jdbcDriver = null;
	/**
	 * Created only when still null, so a second execute call reuses the first connection.
	 */
	private JdbcConnection connection = null;
	private ResultFileWriter resultFileWriter;
	
	protected GetConnectHostsAndPortsSingleDB() {}
	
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
			// Only an HdbException wrapping a SQLException is taken as "database not reachable
			// yet"; any other HdbException is rethrown unchanged.
			if (e.getCause() instanceof SQLException) {
				LogFactory.writeLogEntry(this.getClass(), "An error occurred while connecting to the database ("
						+ e.getMessage() + "). Assuming the database will be installed and returning the host entered by the user.");
				// In this fallback the user-entered host is written without a port, unlike the
				// fallback at the end of execute.
				resultFileWriter.append(database.getHostname().get());
				return;
			} else {
				throw e;
			}
			
		}
		
		// This is string concatenation, not arithmetic: a number of "00" gives "30015".
		String port = "3" + database.getNumber() + "15";
		
		String res = "";
		for (String address : hosts) {
			String hostname = database.getPublicNameForHost(connection, connectUser, address);
			
			// Hosts with an empty public name are dropped. With public names "a" and "b" and port
			// 30015, res becomes "a:30015;b:30015".
			if (hostname.length() > 0) {
				String entry = hostname + ":" + port;
				
				if (res.length() > 0) {
					res = res + ";" + entry;
				} else {
					res = entry;
				}
			}
		}
		
		LogFactory.writeLogEntry(this.getClass(), "HANA public name(s) resolution: " + Arrays.toString(res.split(";")));
		
		// Test if the public host names work, otherwise return the host entered by the user
		if (connection.testConnectionUrl("jdbc:sap://" + res)) {
			resultFileWriter.append(res.split(";"));
		} else {
			resultFileWriter.append(database.getHostname().get() + ":" + port);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
		this.resultFileWriter = resultFileWriter;
	}

}
