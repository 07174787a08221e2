/*
 * Grants the SQL user INSERT, UPDATE and SELECT on _SYS_RT.TABLE_PLACEMENT, connecting as the
 * system user. setArguments must run first to read the database, both users and the driver.
 * execute then checks that the table exists and issues one GRANT per privilege. No result is
 * written, because setResultFileWriter ignores its argument.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTable;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class GrantPrivilegesOnSysRtTablePlacement implements CmdClazz {
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	protected GrantPrivilegesOnSysRtTablePlacement() {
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
		if (null == this.connection)
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);

		// Although the connection is cached, the connect user is set again on each call, so the
		// grants run as the system user every time.
		this.connection.setConnectUser(this.systemUser);

		DatabaseTable table = new DatabaseTable("_SYS_RT", "TABLE_PLACEMENT");
		// A missing table is only logged, and execute returns normally, so the caller gets no
		// error.
		if (!(table.exists(this.connection))) {
			LogFactory.writeLogEntry(getClass(), "The table " + table.getFullName() + " doesn't exist. Unable to grant permissions.");
			return;
		}

		Privilege[] privileges = {Privilege.INSERT, Privilege.UPDATE, Privilege.SELECT};
		for (Privilege privilege : privileges) {
			// Privileges are granted in the order listed, one statement each.
			this.connection.executeSQLCommandNoReslt("GRANT " + privilege.toString() + " ON " + table.getFullNameQuoted() + " TO " + this.sqlUser.getName().get());
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
	}
}
