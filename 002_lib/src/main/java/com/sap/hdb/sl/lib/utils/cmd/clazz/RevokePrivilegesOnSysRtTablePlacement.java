/*
 * Revokes INSERT, UPDATE and SELECT on the _SYS_RT.TABLE_PLACEMENT table from the SQL user given
 * in the parameters, working through a connection that logs in as the system user. setArguments
 * must run before execute, because execute reads the database, driver and both users that
 * setArguments stores.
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

public class RevokePrivilegesOnSysRtTablePlacement implements CmdClazz {

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser = null;
	
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	protected RevokePrivilegesOnSysRtTablePlacement(){}

	@Override
	public void setArguments( final CmdClazzParameterMap parameters ) {
		this.database = InstanceFactory.getDatabaseInstance( parameters );
		this.systemUser = DatabaseSystemUserFactory.getUser( parameters );
		this.jdbcDriver = new JdbcDriver( parameters );
		this.sqlUser = DatabaseSqlUserFactory.getUser( parameters );
	}

	/**
	 * No result file is written, so the writer passed in is ignored.
	 */
	@Override
	public void setResultFileWriter( final ResultFileWriter fileWriter ) {
	}
	
	@Override
	public void execute() {
		// A connection left from an earlier execute call is reused, and only the first call asks
		// the factory for one.
		if( null == this.connection ) {
			this.connection = JdbcConnectionFactory.getInstance( this.jdbcDriver, this.database );
		}
		// The connect user is set on every call so the revokes run as the system user rather than
		// the user losing the privileges.
		this.connection.setConnectUser( this.systemUser );
		
		final DatabaseTable table = new DatabaseTable( "_SYS_RT", "TABLE_PLACEMENT" );
		// A missing table is only logged, and execute returns normally without issuing any REVOKE.
		if( !table.exists( this.connection ) ) {
			LogFactory.writeLogEntry( this.getClass(), "The table " + table.getFullName() + " doesn't exist. Unable to revoke permissions." );
			return;
		}
		
		final Privilege[] privileges = new Privilege[] { Privilege.INSERT, Privilege.UPDATE, Privilege.SELECT };
		for( Privilege privilege: privileges ) {
			// Each privilege gets its own statement, in the order INSERT, UPDATE, SELECT, built
			// from the quoted table name and the SQL user's name.
			this.connection.executeSQLCommandNoReslt( "REVOKE " + privilege.toString() + " ON " + table.getFullNameQuoted() + " FROM " + this.sqlUser.getName().get() );
		}
	}
}
