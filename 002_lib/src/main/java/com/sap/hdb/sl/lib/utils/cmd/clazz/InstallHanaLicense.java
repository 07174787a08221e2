/*
 * Installs a license into the database over JDBC. setArguments builds the database, system user,
 * driver and SapLicense from the parameter map and must run first. execute opens the connection
 * once, keeps it for later calls, and hands it with the system user to SapLicense.setHanaLicense.
 * Nothing is written to a result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SapLicense;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class InstallHanaLicense implements CmdClazz {

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private SapLicense license;

	protected InstallHanaLicense(){
		
	}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		license = new SapLicense(parameters);
	}
	
	
	public void execute() {
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		license.setHanaLicense(connection, systemUser);
	}

	public void setResultFileWriter(ResultFileWriter writer) {
	}
}
