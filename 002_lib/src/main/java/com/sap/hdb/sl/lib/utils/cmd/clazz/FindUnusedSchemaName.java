/*
 * Picks an unused schema user name for the given SQL user and writes exactly one value to the
 * result writer. setArguments builds the database, system user, driver and SQL user from the
 * parameters, so it must run before execute. execute connects as the system user and runs a chain
 * of checks, stopping at the first one that writes.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

public class FindUnusedSchemaName implements CmdClazz{
	private ResultFileWriter resultWriter = null;
	private Database database;
	private DatabaseSystemUser systemUser;
	private JdbcDriver jdbcDriver = null;
	private DatabaseSqlUser sqlUser;
	private JdbcConnection connection = null;
	
	protected FindUnusedSchemaName(){		
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);	
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
	}

	@Override
	public void execute() {
		// A connection injected through setConnection is kept; otherwise one is built from the
		// driver and database set in setArguments.
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}	
		connection.setConnectUser(systemUser);
		// When the tenant is missing, or the user below does not exist, the requested name itself
		// is free and is reported.
		if( connection.isMultiDB() && (! connection.doesTenantExist()) )  {
			resultWriter.append(this.sqlUser.getName().get());
			return;
		}
		
		if ( ! this.sqlUser.exists(connection, systemUser) ) {
			resultWriter.append(this.sqlUser.getName().get());
			return;
		}
		
		// Matches "DBACOCKPIT" alone or followed by a letter and two letters or digits; for
		// example, "DBACOCKPITAB1" yields "DBACOCKPIT".
		if (this.sqlUser.getName().get().matches("DBACOCKPIT([A-Z][A-Z0-9]{2})?") ) {
			resultWriter.append("DBACOCKPIT");
			return;
		}
		
		// Names such as "SAPXY1DB", or any name starting "SAPJAVA", use the SAPJAVA series; every
		// other existing name uses the SAPABAP series.
		if (this.sqlUser.getName().get().matches("SAP[A-Z][A-Z0-9]{2}DB") || 
		    this.sqlUser.getName().get().startsWith("SAPJAVA")) {
			// Tries suffixes 1 to 9 in order and reports the first name that does not exist; for
			// example, if SAPJAVA1 and SAPJAVA2 exist, "SAPJAVA3" is written.
			for(int i=1; i<10; i++) {
				DatabaseSqlUserName userName = new DatabaseSqlUserName("SAPJAVA"+i);
				DatabaseSqlUser user = DatabaseSqlUserFactory.getUser(userName);
				if (!user.exists(connection, systemUser)) {
					resultWriter.append(user.getName().get());
					return;
				}
			}
		}
		else {
			for(int i=1; i<10; i++) {
				DatabaseSqlUserName userName = new DatabaseSqlUserName("SAPABAP"+i);
				DatabaseSqlUser user = DatabaseSqlUserFactory.getUser(userName);
				if (!user.exists(connection,systemUser)) {
					resultWriter.append(user.getName().get());
					return;
				}
			}
		}
		// Reached only when all nine candidates exist; an empty value means no free name was
		// found.
		resultWriter.append("");
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

    public void setConnection(JdbcConnection connection) {
        this.connection = connection;
    }
}
