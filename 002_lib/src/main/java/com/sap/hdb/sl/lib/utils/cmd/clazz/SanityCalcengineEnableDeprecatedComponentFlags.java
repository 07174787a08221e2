/*
 * Sets the calcengine parameter enable_deprecated_component_flags to 8192 in the indexserver.ini
 * configuration, connecting as the system user taken from the parameters. setArguments has to run
 * first, because execute opens a connection from the stored driver and database and then applies
 * the change.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class SanityCalcengineEnableDeprecatedComponentFlags implements CmdClazz {
	
	private ResultFileWriter resultFileWriter;
	
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	protected SanityCalcengineEnableDeprecatedComponentFlags(){}

	@Override
	public void setArguments( final CmdClazzParameterMap parameters ) {
		this.database = InstanceFactory.getDatabaseInstance( parameters );
		this.systemUser = DatabaseSystemUserFactory.getUser( parameters );
		this.jdbcDriver = new JdbcDriver( parameters );
	}
	
	@Override
	public void execute() {
		// Each execute call fetches a fresh connection from the factory instead of reusing an
		// earlier one.
		this.connection = JdbcConnectionFactory.getInstance( this.jdbcDriver, this.database );	
		this.connection.setConnectUser( this.systemUser );
		
		this.executeConfiguration();
	}
	
	// SAP note 2789289
	private void executeConfiguration() {
		// Any failure while reading the configuration or setting the value is logged and
		// swallowed, so execute completes even when the parameter was not changed.
		try {
			final DatabaseConfiguration indexserverConfig = new DatabaseConfiguration( this.connection, this.systemUser, DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI );
			final DatabaseConfigurationSection section = indexserverConfig.getSection( "calcengine" );
			section.setParameter( "enable_deprecated_component_flags", "8192" );
		} catch (Exception e) {
			LogFactory.writeLogEntry( this.getClass(), "Could not change the configuration for SAP note 2789289." );
		}
	}
	
	@Override
	public void setResultFileWriter( final ResultFileWriter fileWriter ) {
		this.resultFileWriter = fileWriter;
	}

}
