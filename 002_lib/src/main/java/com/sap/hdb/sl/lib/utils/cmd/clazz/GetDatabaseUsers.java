/*
 * Lists the names of all users of one database and writes each name to the result writer. It
 * connects as either the database system user or a named SQL user. setArguments picks the connect
 * user and fails early when neither is given. execute then opens a connection once and reuses it
 * on later calls.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;

public class GetDatabaseUsers implements CmdClazz {
	
	private Database database = null;
	private DatabaseUser databaseUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private ResultFileWriter resultFileWriter;
	
	protected GetDatabaseUsers() {}

	@Override
	public void setArguments(CmdClazzParameterMap parameterMap) {
		this.database = InstanceFactory.getDatabaseInstance(parameterMap);

		// The system user password wins: if it is present, any SQL user name and password are
		// ignored. An SQL user needs both a name and a password. With only one of them, or
		// neither, an HdbException is thrown here rather than in execute.
		if (parameterMap.containsKey(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD)) {
			this.databaseUser = DatabaseSystemUserFactory.getUser(parameterMap);
		} else if (parameterMap.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME)
				&& parameterMap.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD)) {
			this.databaseUser = DatabaseSqlUserFactory.getUser(parameterMap);
		} else {
			throw new HdbException("No connect user and password specified!");
		}

		this.jdbcDriver = new JdbcDriver(parameterMap);
	}

	@Override
	public void execute() {
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		
		List<DatabaseUser> allUsers = database.getDatabaseUsers(connection, databaseUser);
		
		// This loop variable hides the field of the same name, so inside the loop databaseUser is
		// each listed user, not the connect user.
		for (DatabaseUser databaseUser : allUsers) {
			resultFileWriter.append(databaseUser.getName().get());
		}
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
		this.resultFileWriter = resultFileWriter;
	}
}
