package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;

/**
 * Turns the index server's mergedog "active" parameter on ("yes") or off ("no") and reads it back.
 * Every call builds a fresh indexserver.ini configuration through getSection, so no state is kept
 * between calls.
 */
public class DatabaseMergeDog {
	public enum Mode {
		ON, OFF
	};

	private DatabaseConfigurationSection getSection(JdbcConnection connection, DatabaseSystemUser systemUser) {
		DatabaseConfiguration config = new DatabaseConfiguration(connection, systemUser,
				DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
		return config.getSection("mergedog");
	}

	public void setMergeDogOff(JdbcConnection connection, DatabaseSystemUser systemUser) {
		DatabaseConfigurationSection section = getSection(connection, systemUser);
		section.setParameter("active", "no");
	}

	public void setMergeDogOn(JdbcConnection connection, DatabaseSystemUser systemUser) {
		DatabaseConfigurationSection section = getSection(connection, systemUser);
		section.setParameter("active", "yes");
	}

	public boolean isOn(JdbcConnection connection, DatabaseSystemUser systemUser) {
		boolean isOn = false;
		DatabaseConfigurationSection section = getSection(connection, systemUser);
		String value = section.getParameterValue("active");
		// Calling equalsIgnoreCase on the literal keeps a null value from throwing; null, an
		// absent value or anything other than "yes" counts as off.
		if ("yes".equalsIgnoreCase(value))
			isOn = true;
		return isOn;
	}
}
