/*
 * Reports whether the AFL ERPA execute role exists by writing "true" or "false" to the result
 * writer. setArguments builds the database, system user and JDBC driver from the parameter map.
 * execute checks the role as the system user, and setResultFileWriter must run before execute
 * because the result is appended to that writer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;

public class DoesErpaExecuteRoleExist implements CmdClazz {
	
	private ResultFileWriter resultWriter = null;
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	protected DoesErpaExecuteRoleExist() {}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		// A connection injected through setJdbcConnection takes precedence. Otherwise one is
		// created from the driver and database and kept in the field, so later calls reuse it.
		if(null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.AFL__SYS_AFL_ERPA_EXECUTE);
		boolean exists = role.exists(connection, systemUser);
		resultWriter.append(String.valueOf(exists));
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
	
	
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}

}
