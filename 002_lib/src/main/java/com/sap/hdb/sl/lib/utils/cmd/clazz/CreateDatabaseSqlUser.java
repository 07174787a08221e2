package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.PasswordPolicy;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;

/**
 * Command class for creating database sql user.
 * Sql user will be created with different methods according to HANA version.
 */
public class CreateDatabaseSqlUser extends BatchExecutionBase {
	private JdbcDriver					jdbcDriver				= null;
	private DatabaseSqlUser				sqlUser					= null;
	private DatabaseSystemUser			systemUser				= null;
	private DatabaseSqlUserPassword		password				= null;
	private Database					database				= null;
	private JdbcConnection				connection				= null;
	private DatabaseUserRole			role					= null;
	
	protected CreateDatabaseSqlUser() {}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.password = PasswordFactory.getDatabaseSqlUserPassword(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		//get new role instance if user role is set as parameter
		//the role will be granted to the new user
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_USER_ROLE)) {
			this.role = DatabaseUserRoleFactory.getNewRole(parameters);
		} else {
			String userName = this.sqlUser.getName().get();
			//for DBACOCKPIT user the basic role grant will not be performed
			if (userName.startsWith("DBACOCKPIT")) {
				this.role = null;
			//for all other standard users just the generic user role will be granted
			} else {
				this.role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.USER);
			}
		}
		this.parameters = parameters;
	}

	/**
	 * Executes the command.
	 * Sql user will be created with specific methods according to HANA version.
	 * Throws HdbException if an error occurs.
	 */
	public void execute() {
		// create connection if a connection is not provided
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		// check if the user already exists
		if (this.sqlUser.exists(this.connection, this.systemUser)) {
			LogFactory.writeLogEntry(getClass(), "User " + this.sqlUser + " already exists. It will be dropped first and then recreated.");
			try {
				// Only an HdbException from the HDI check is tolerated, and the user is dropped
				// anyway. Any other exception stops the command before the drop.
				checkDropHDI();
			// if HDI check or drop fails the execution of the command should not stop
			} catch (HdbException e) {
				LogFactory.writeLogEntry(getClass(), " HDI check for user " + this.sqlUser + " could not be performed. Continue with drop and recreate.");
			}
			// Dropping first frees the name, so createNewUser can run again on every rerun.
			this.sqlUser.dropUser(this.connection, this.systemUser);
		}
		//newer versions: create user directly with the target password
		if (this.connection.isProductVersionEqualOrGreaterThan("1.00.110.00.1447753075")) {
			this.sqlUser.setPassword(this.password);
			this.sqlUser.createNewUser(this.connection, this.systemUser);
		// older versions: create user with a temporary password and alter it to the target password
		} else {
			// The temporary password wraps the target in "x", e.g. "Secret1" becomes "xSecret1x".
			// alterPassword then sets the target value.
			this.sqlUser.setPassword(PasswordFactory.getDatabaseSqlUserPassword("x" + this.password.get() + "x"));
			this.sqlUser.createNewUser(this.connection, this.systemUser);
			this.sqlUser.alterPassword(this.connection, this.password);
		}
		//do not grant basic role in case DBACOCKPIT user is created
		if (null != this.role && this.role.getName().getRole() != DatabaseUserRoleName.Role.DBA_COCKPIT) {
			this.role.grantTo(this.connection, this.systemUser, this.sqlUser);
		}
		//create DBACOCKPIT role, if it does not exist
		DatabaseUserRole dbaCockpitRole = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.DBA_COCKPIT);
		if (!dbaCockpitRole.exists(this.connection, this.systemUser)) {
			dbaCockpitRole.createNewRole(this.connection, this.systemUser);
		}
		//grant DBACOCKPIT role to just created sql user
		dbaCockpitRole.grantTo(this.connection, this.systemUser, this.sqlUser);
		//disable maximum password lifetime property for just created sql user
		PasswordPolicy passwordPolicy = new PasswordPolicy(connection, systemUser);
		passwordPolicy.disableProperty(PasswordPolicy.PasswordProperty.MAXIMUM_PASSWORD_LIFETIME, sqlUser);
	}
	
	/**
	 * Starts the HDI check command class, if HDI is enabled the drop of the HDI container groups will be called.
	 */
	private void checkDropHDI() {
		//do not check HDI for DBACOCKPIT user
		if(this.sqlUser.getName().get().startsWith("DBACOCKPIT")) {
			// Users whose names start with DBACOCKPIT skip the HDI check, so no container groups
			// are dropped for them.
			return;
		}
		// A fresh result holder on each call makes the HDI_ENABLED value below come from this
		// HDI_CHECK run. Any value other than "true", in any case, leaves the container groups in
		// place.
		this.resultKeeper = new BatchExecutionResult();
		executeCmdClazz(CmdClazzName.HDI_CHECK);
		if (this.resultKeeper.getResult(HDIConstants.HDI_ENABLED).equalsIgnoreCase("true")) {
			executeCmdClazz(CmdClazzName.DROP_HDI_CONTAINER_GROUP);
		}
	}

	public void setResultFileWriter(ResultFileWriter writer) { /* not used */ }
	
	/**
	 * Sets initialized connection.
	 * @param connection
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
