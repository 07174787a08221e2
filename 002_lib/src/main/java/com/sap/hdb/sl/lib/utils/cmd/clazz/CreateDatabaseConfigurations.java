package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationsHelper;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.DatabaseUserFactory;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Command class for performing different database settings.
 */
public class CreateDatabaseConfigurations implements CmdClazz {
	private Database					database			= null;
	private DatabaseUser				sqlUser				= null;
	private JdbcDriver					jdbcDriver			= null;
	private JdbcConnection				connection			= null;
	private ResultFileWriter			writer				= null;
	
	protected CreateDatabaseConfigurations() {}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.sqlUser = DatabaseUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * Executes the command according to {@link DatabaseUser} type.
	 * If the user is SQL user the missing configurations are set.
	 * Otherwise the optional ones will be set.
	 */
	public void execute() {
		// create connection if a connection is not provided
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
			// The connect user is set only when the connection is opened here, so a second
			// execute() on the same object reuses the connection unchanged.
			this.connection.setConnectUser(this.sqlUser);
		}
		// for SQL users only most basic configurations have to be checked and set
		if (this.sqlUser instanceof DatabaseSqlUser) {
			// Each entry is read as [config file name, section, parameter key, value]. Optional
			// configurations use the same layout.
			ArrayList<String[]> missingConfigurations = DatabaseConfigurationsHelper.checkConfigurations(this.connection, (DatabaseSqlUser) this.sqlUser);
			for (String[] configuration : missingConfigurations) {
				// Unlike the optional path, an HdbException here stops the loop and the command,
				// and entries applied before it stay set.
				DatabaseConfiguration config = new DatabaseConfiguration(this.connection, this.sqlUser, DatabaseConfiguration.ConfigFileName.fromString(configuration[0]));
				DatabaseConfigurationSection section = config.getSection(configuration[1]);
				section.setParameter(configuration[2], configuration[3]);
			}
		// optional configurations are set where possible
		} else {
			ArrayList<String[]> optionalConfigurations = DatabaseConfigurationsHelper.getConfigurations(this.connection, this.sqlUser);
			executeOptionalConfigurations(optionalConfigurations, this.connection);
		}
		// setResultFileWriter must be called before execute(). "true" is written even when some
		// optional configurations failed and were only logged.
		this.writer.append("true");
	}
	
	/**
	 * Each entry is applied on its own, so one failing entry does not stop the later ones. An
	 * empty list sets nothing.
	 */
	private void executeOptionalConfigurations(ArrayList<String[]> optionalConfigurations, JdbcConnection connection) {
		for (String[] configuration : optionalConfigurations) {
			try {
				DatabaseConfiguration config = new DatabaseConfiguration(connection, this.sqlUser, DatabaseConfiguration.ConfigFileName.fromString(configuration[0]));
				DatabaseConfigurationSection section = config.getSection(configuration[1]);
				section.setParameter(configuration[2], configuration[3]);
			// a failed optional configuration is only logged and the remaining ones are still processed
			} catch (HdbException e) {
				LogFactory.writeLogEntry(getClass(), "Unable to create configuration '" + Arrays.toString(configuration) + "': " + e.getMessage());
			}
		}
	}
	
	public void setResultFileWriter(ResultFileWriter writer) {
		this.writer = writer;
	}
}
