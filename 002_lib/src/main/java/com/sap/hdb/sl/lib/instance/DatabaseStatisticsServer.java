/*
 * Switches the statistics server on or off by writing its "active" parameter and reports that
 * state. The target ini file and section depend on the system: indexserver.ini [statisticsserver]
 * on multi-DB systems, and otherwise nameserver.ini [statisticsserver] when no statistics server
 * service exists, or statisticsserver.ini [statisticsserver_general] when one does.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

public class DatabaseStatisticsServer
{
	public static enum Mode
	{
		ON, OFF;
	}
	
	private boolean isMultiDB(final JdbcConnection connection, final DatabaseSystemUser systemUser)
	{
		// Sets the system user as the connect user on the passed connection before asking, so the
		// connection keeps that user afterwards.
		connection.setConnectUser(systemUser);
		return connection.isMultiDB();
	}
	
	private DatabaseConfigurationSection getSection(final JdbcConnection connection,
			final DatabaseSystemUser systemUser)
	{
		DatabaseConfigurationSection section = null;
		
		if (isMultiDB(connection, systemUser))
		{
			DatabaseConfiguration config = new DatabaseConfiguration(connection, systemUser,
					DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
			section = config.getSection("statisticsserver");
		}
		else
		{
			// Looks up the statistics server service in SYS.M_SERVICES, which picks the file and
			// section to use.
			if (!doesStatisticsServerProcessExists(connection, systemUser))
			{
				DatabaseConfiguration config = new DatabaseConfiguration(connection, systemUser,
						DatabaseConfiguration.ConfigFileName.NAMESERVER_INI);
				section = config.getSection("statisticsserver");
			}
			else
			{
				DatabaseConfiguration config = new DatabaseConfiguration(connection, systemUser,
						DatabaseConfiguration.ConfigFileName.STATISTICSSERVER_INI);
				section = config.getSection("statisticsserver_general");
			}
		}
		return section;
	}
	
	public void setOff(final JdbcConnection connection, final DatabaseSystemUser systemUser)
	{
		DatabaseConfigurationSection section = getSection(connection, systemUser);
		// Writes the value "false" into the chosen section; setOn writes "true" the same way.
		section.setParameter("active", "false");
	}
	
	public void setOn(final JdbcConnection connection, final DatabaseSystemUser systemUser)
	{
		DatabaseConfigurationSection section = getSection(connection, systemUser);
		section.setParameter("active", "true");
	}
	
	public boolean isOn(final JdbcConnection connection, final DatabaseSystemUser systemUser)
	{
		boolean isOnline = false;
		
		DatabaseConfigurationSection section = getSection(connection, systemUser);
		String value = section.getParameterValue("active");
		
		// Multi-DB systems always count as on, whatever "active" holds; otherwise "active" must
		// equal "true", ignoring case, and a missing value counts as off.
		if (("true".equalsIgnoreCase(value)) || (isMultiDB(connection, systemUser)))
		{
			isOnline = true;
		}
		
		return isOnline;
	}
	
	private boolean doesStatisticsServerProcessExists(final JdbcConnection connection, final DatabaseUser connectUser)
	{
		// Reuses the same connection and connect user; DatabaseService sets that user on the
		// connection again.
		DatabaseService statService = new DatabaseService(Instance.ServiceName.STATISTICSSERVER, connection,
				connectUser);
		
		return statService.exists();
	}
	
}
