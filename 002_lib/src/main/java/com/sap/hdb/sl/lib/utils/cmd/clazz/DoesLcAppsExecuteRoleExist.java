/*
 * Reports whether the LCAPPS AFL execute role exists and the LCAPPS plugin is installed. It writes
 * "true" only when both hold, and otherwise "false" followed by an installation hint. setArguments
 * prepares both the target database and the system database, but builds the system database user
 * only when a system-database password parameter is present. execute chooses the connection and
 * the user, then runs the role and plugin queries over that same connection. A connection injected
 * through setJdbcConnection bypasses this selection, and its own connect user is used.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.du.DU;
import com.sap.hdb.sl.lib.du.DUReaderDB;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;

/**
 * Check whether SAP liveCache (LCAPPS) is installed on the HANA database by checking that the
 * LCAPPS execute role exists and the LCAPPS plugin is installed.
 *
 */
public class DoesLcAppsExecuteRoleExist implements CmdClazz {

	private ResultFileWriter resultWriter = null;
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private Database systemDatabase;
	private DatabaseSystemUser systemDatabaseUser;

	protected DoesLcAppsExecuteRoleExist() {}
	
	/**
	 * Set the arguments for this class.
	 * 
	 * @see CmdClazz#setArguments(CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
		// Without this password the system database user stays null, which keeps the role check on
		// the first connection and the system user even in a multi-database system.
		if (parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD)) {
			systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		}
		
	}

	/**
	 * Execute this class.
	 * 
	 * @see CmdClazz#execute()
	 */
	@Override
	public void execute() {
		DatabaseUser connectUser = null;
		
		if(null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
			// In a multi-database system with a system database user available, the first
			// connection is replaced by one to the system database and the role is checked as that
			// user. In every other case the first connection stays and the system user is used.
			if (connection.isMultiDB() && !( null == systemDatabaseUser)) {
				connection = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
				connectUser = systemDatabaseUser;
			}
			else {
				connectUser = systemUser;
			}
		}
		else {
			connectUser = connection.getConnectUser();
		}
		DatabaseUserRoleName.Role roleName = DatabaseUserRoleName.Role.AFL__SYS_AFL_LCAPPS_EXECUTE; 
		DatabaseUserRole role =  DatabaseUserRoleFactory.getNewRole(roleName);
		boolean roleExists = role.exists(connection, connectUser);
		boolean plugingExists = DUReaderDB.pluginExists(connection, DU.LCAPPS);
		
		// Both checks must succeed; an existing role with a missing plugin still yields "false".
		// The failure branch appends two entries: first the value, then a message that names the
		// role.
		if(roleExists && plugingExists) {
			resultWriter.append(String.valueOf(true));
		} else {
			resultWriter.append(String.valueOf(false));
			resultWriter.append(new StringBuilder()
					.append("SAP liveCache (SAP LCA or LCAPPS-plugin) is not installed on SAP HANA. Details: ")
					.append(roleName).append(" , AFL role does not found or LCAPPs pluging is not installed.")
					.append(" This role is automatically created during the installation of SAP liveCache (SAP LCA or LCAPPS-plugin).")
					.append(" Proceed with the installation of SAP liveCache following the description")
					.append(" in the 'SAP HANA Server Installation and Update Guide',")
					.append(" section 'Installing or Updating SAP HANA Components'.")
					.append(" This guide is available at: http://docs.example/hana_platform,")
					.append(" -> 'Installation and Update -> SAP HANA Server Installation and Update Guide'.")
					.toString());
		}
	}

	/**
	 * Set the result file writer.
	 * 
	 * @see CmdClazz#setResultFileWriter(ResultFileWriter)
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
	
	
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}

}
