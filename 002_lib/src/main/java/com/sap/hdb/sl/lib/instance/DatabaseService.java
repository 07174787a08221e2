/*
 * Wraps one database service name and a JDBC connection, and checks through SYS.M_SERVICES whether
 * that service runs as master or coordinator and what its active status is. Both queries go
 * through executeSQLCommand on the connection, whose connect user the constructor sets.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;
import java.util.Locale;

public class DatabaseService
{
	
	private Instance.ServiceName serviceName;
	private JdbcConnection connection;
	
	public DatabaseService(final Instance.ServiceName serviceName, final JdbcConnection connection,
			final DatabaseUser connectUser)
	{
		this.serviceName = serviceName;
		this.connection = connection;
		// Changes the connect user on the passed connection itself, so other holders of that
		// connection see the same user.
		this.connection.setConnectUser(connectUser);
	}
	
	public String getName()
	{
		// Lowercased with a fixed locale, so the name is the same under every default locale and
		// matches the lowercase service names in the query.
		return serviceName.toString().toLowerCase(Locale.ENGLISH);
	}
	
	/**
	 * Check whether this service exits in this database.
	 * 
	 * @return true if this service exists.
	 */
	public boolean exists()
	{
		boolean exists = false;
		// The service name is put into the SQL text as a literal. Only rows whose coordinator type
		// is MASTER or COORDINATOR count.
		String statement = "SELECT COUNT(*) FROM SYS.M_SERVICES WHERE SERVICE_NAME = '" + this.getName()
				+ "' AND COORDINATOR_TYPE IN ('MASTER', 'COORDINATOR')";
		List<String> result = this.connection.executeSQLCommand(statement);
		// COUNT(*) yields one value; a non-numeric value throws NumberFormatException from
		// Integer.valueOf.
		if (result.size() == 1)
		{
			String count = result.get(0);
			if (Integer.valueOf(count).intValue() > 0)
			{
				exists = true;
			}
			return exists;
		}
		else
		{
			throw new HdbException("Error during statement: " + statement + ", " + result.toString());
		}
	}
	
	/**
	 * Get the status of this service.
	 * 
	 * @return the status of this service
	 */
	public String getStatus()
	{
		String status = "";
		
		String name = this.getName();
		String statement = "SELECT ACTIVE_STATUS FROM SYS.M_SERVICES WHERE SERVICE_NAME = '" + name
				+ "' AND COORDINATOR_TYPE IN ('MASTER', 'COORDINATOR')";
		List<String> result = this.connection.executeSQLCommand(statement);
		
		int resultSize = result.size();
		// Exactly one matching row is required; zero rows, as for a missing service, or several
		// rows throw with the size in the message.
		if (resultSize == 1)
		{
			status = result.get(0);
			return status;
		}
		else
		{
			throw new HdbException(resultSize + " Unexpected result size. Expected 1 for sql query: " + statement);
		}
	}
}
