/*
 * Reports the effective minimal password length: the larger of the tenant's
 * minimal_password_length and, when connected to the system database, the system database's value,
 * but never less than 8. setArguments must run first to build the database, system user and
 * driver. execute writes "true" and then the length as two result lines.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.PasswordPolicy;

public class GetMinimalPasswordLength implements CmdClazz {

	private ResultFileWriter resultWriter = null;

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	/**
	 * Floor of 8. It is only raised, never reset, so a second execute on the same object keeps any
	 * larger earlier value.
	 */
	private int MinimalPasswordLength = 8;

	protected GetMinimalPasswordLength() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, this.database);
		}
		connection.setConnectUser(systemUser);
		String tenantMinLength = PasswordPolicy.getParameterValue(connection, this.systemUser,
				"minimal_password_length");
		// "0" lets max fall back to the tenant value when the connection is not to the system
		// database.
		String systemDbMinLength = "0";
		if (connection.isConnectedToSystemDB()) {
			systemDbMinLength = PasswordPolicy.getSystemDbParameterValue(connection, this.systemUser,
					"minimal_password_length");
		}
		// Tenant "10" and system "12" give 12. Tenant "6" outside the system database gives 6, so
		// the floor of 8 is written. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int PasswordLengthSetInDb = Math.max(Integer.parseInt(tenantMinLength), Integer.parseInt(systemDbMinLength));
		if (PasswordLengthSetInDb > 8) {
			MinimalPasswordLength = PasswordLengthSetInDb;
		}

		resultWriter.append(String.valueOf(true));
		resultWriter.append(String.valueOf(MinimalPasswordLength));
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
