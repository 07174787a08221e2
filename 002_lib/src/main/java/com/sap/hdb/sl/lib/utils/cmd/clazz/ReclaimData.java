package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

/**
 * Command class that reclaims the data volume. The connection is opened on the first execute and
 * reused by later calls on the same instance.
 */
public class ReclaimData implements CmdClazz {

	private JdbcDriver jdbcDriver = null;
	private DatabaseSystemUser systemUser = null;
	private Database database = null;
	private JdbcConnection connection = null;
	
	protected ReclaimData() {
	}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
	}

	/**
	 * This command writes no result, so the writer is ignored.
	 */
	public void setResultFileWriter(ResultFileWriter writer) {
	}
	
	/**
	 * Creates the connection to the database if not set yet.
	 * Calls the reclaimData(). 
	 */
	public void execute() {
		if (null == connection) {
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}		
		reclaimData();
	}

	/**
	 * Sets the connect user. And executes the statement for reclaiming the space, fix declared params.
	 */
	private void reclaimData(){
		// The connect user is set before each statement, so the reclaim runs as the system user
		// taken from the parameters.
		this.connection.setConnectUser(this.systemUser);
		this.connection.executeSQLCommand("ALTER SYSTEM RECLAIM DATAVOLUME 120 DEFRAGMENT");
	}
}
