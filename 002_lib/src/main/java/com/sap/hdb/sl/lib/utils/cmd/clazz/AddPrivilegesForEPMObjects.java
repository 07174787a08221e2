/*
 * Grants the SQL user execute rights on four EPM metadata procedures and select on the metadata
 * documents table, but only when the EPMMDS delivery unit is installed. setArguments resolves the
 * database, the users and the driver; execute opens a fresh connection as the system user with
 * logging on, lists delivery units, and returns early if EPMMDS is missing. Each privilege is
 * checked first and granted only when absent.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.du.DU;
import com.sap.hdb.sl.lib.du.DUReaderDB;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.PrivilegeObject;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

import java.util.List;

public class AddPrivilegesForEPMObjects implements CmdClazz {

	private Database database	= null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser	= null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	
	/**
	 * Schema, object and privilege names used to build the privilege checks and GRANT statements.
	 */
	static String  EPMMDS = "EPMMDS";
	static String	_SYS_EPM = "_SYS_EPM";
	static String MDC_CREATE_METADATA = "MDC_CREATE_METADATA";
	static String MDC_UPDATE_METADATA = "MDC_UPDATE_METADATA";
	static String MDC_DELETE_METADATA = "MDC_DELETE_METADATA";
	static String MDC_DELETE_METADATAGROUP = "MDC_DELETE_METADATAGROUP";
	static String MDS_METADATA_DOCUMENTS = "MDS_METADATA_DOCUMENTS";
	static String EXECUTE = "EXECUTE";
	static String SELECT = "SELECT";	
	
	protected AddPrivilegesForEPMObjects() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
	}

	@Override
	public void execute() {
		
		this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		this.connection.setConnectUser(systemUser);
		connection.setLogging(true);
		
		List<DU> plugins = DUReaderDB.listPlugins(connection);
		
		boolean pluginInstalled = false;
		// The name match ignores case, so a delivery unit listed as epmmds also counts.
		for(DU plugin : plugins){
			String name = plugin.getDELIVERY_UNIT();
			if(name.equalsIgnoreCase(EPMMDS)){
				pluginInstalled = true;
				break;
			}
		}
		
		if(!pluginInstalled){
			LogFactory.writeLogEntry(getClass(),"Plugin " + EPMMDS + " not installed. Nothing to do.");
			return;
		}		
		
		String[] procedures = { MDC_CREATE_METADATA, MDC_UPDATE_METADATA, MDC_DELETE_METADATA, MDC_DELETE_METADATAGROUP };

		for (String procedure : procedures) {
			// Example: for MDC_CREATE_METADATA the check covers _SYS_EPM, MDC_CREATE_METADATA,
			// EXECUTE and the grant reads GRANT EXECUTE ON _SYS_EPM.MDC_CREATE_METADATA TO
			// followed by the SQL user's name.
			PrivilegeObject priv = new PrivilegeObject(new String[] { _SYS_EPM, procedure, EXECUTE });
			boolean granted = PrivilegesUtils.checkObjectPrivilege(connection, priv, sqlUser.getName().get());
			if (!granted) {
				try {
					connection.executeSQLCommand("GRANT " + EXECUTE + " ON " + _SYS_EPM + "." + procedure + " TO " + sqlUser.getName().get());
				} catch (HdbException e) {
					// Error code 397, object does not exist, is swallowed so a missing procedure
					// does not stop the loop; any other error is rethrown and ends execute.
					int errorCode = connection.getErrorCode();
					//397: object doesn't exist
					if (errorCode != 397) {
						throw e;
					}
				}
			}
		}

		
		// Same check-then-grant pattern as the loop, for SELECT on the metadata documents table.
		PrivilegeObject priv = new PrivilegeObject(new String[] { _SYS_EPM, MDS_METADATA_DOCUMENTS, SELECT });
		boolean granted = PrivilegesUtils.checkObjectPrivilege(connection, priv, sqlUser.getName().get());
		if (!granted) {
			try {
				connection.executeSQLCommand("GRANT " + SELECT + " ON " + _SYS_EPM + "." + MDS_METADATA_DOCUMENTS + " TO " + sqlUser.getName().get());
			} catch (HdbException e) {
				int errorCode = connection.getErrorCode();
				//397: object doesn't exist
				if (errorCode != 397) {
					throw e;
				}
			}
		}	
	}

	/**
	 * Empty, so no result is written.
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
	}
	

}
