package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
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

/**
 * Command class for creating database shadow user
 */
public class CreateDatabaseShadowUser extends BatchExecutionBase {
	private JdbcDriver					jdbcDriver				= null;
	private DatabaseSqlUser				sqlUser					= null;
	private DatabaseSystemUser			systemUser				= null;
	private DatabaseSqlUserPassword		password				= null;
	private Database					database				= null;
	private JdbcConnection				connection				= null;
	private ResultFileWriter			writer					= null;
	
	protected CreateDatabaseShadowUser() {}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.password = PasswordFactory.getDatabaseSqlUserPassword(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * Executes the command.
	 * Shadow user will be created with specific methods according to HANA version.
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
			this.sqlUser.dropUser(this.connection, this.systemUser);
		}
		//newer versions: create user directly with the target password
		if (this.connection.isProductVersionEqualOrGreaterThan("1.00.110.00.1447753075")) {
			this.sqlUser.setPassword(this.password);
			this.sqlUser.createNewUser(this.connection, this.systemUser);
			// The writer is optional here. "true" is written as soon as the user exists, before
			// the password lifetime step, so a failure in that step still leaves "true" written.
			if(null != this.writer) {
				this.writer.append("true");
			}
		// older versions: create user with a temporary password and alter it to the target password
		} else {
			// The temporary password wraps the target in "x", e.g. "Secret1" becomes "xSecret1x".
			// alterPassword then sets the target value.
			this.sqlUser.setPassword(PasswordFactory.getDatabaseSqlUserPassword("x" + this.password.get() + "x"));
			this.sqlUser.createNewUser(this.connection, this.systemUser);
			this.sqlUser.alterPassword(this.connection, this.password);
			if(null != this.writer) {
				this.writer.append("true");
			}
		}
		//disable maximum password lifetime property for just created shadow user
		PasswordPolicy passwordPolicy = new PasswordPolicy(connection, systemUser);
		// This runs for both version branches, after the user exists.
		passwordPolicy.disableProperty(PasswordPolicy.PasswordProperty.MAXIMUM_PASSWORD_LIFETIME, sqlUser);
	}

	public void setResultFileWriter(ResultFileWriter writer) {
		this.writer = writer;
	}
}
