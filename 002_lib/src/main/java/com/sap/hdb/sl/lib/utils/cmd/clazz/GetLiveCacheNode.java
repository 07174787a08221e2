/*
 * Finds where the liveCache store runs and writes three result lines: the public host name, the
 * store, and its SQL port. setArguments builds the liveCache, the database, the system user and
 * the JDBC driver from the parameters. execute connects to the liveCache instance unless
 * setJdbcConnection supplied a connection, picks the store from the volume list, maps its host to
 * a public name, and looks up the SQL port in M_SERVICES by internal host and port.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseVolume;
import com.sap.hdb.sl.lib.instance.DatabaseVolumeFactory;
import com.sap.hdb.sl.lib.instance.DatabaseVolumeList;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.LiveCache;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class GetLiveCacheNode implements CmdClazz {

	private ResultFileWriter resultWriter = null;

	private LiveCache liveCache = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private Database database = null;
	
	protected GetLiveCacheNode() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		liveCache = InstanceFactory.getLiveCacheInstance(parameters);
		// required to connect to DB
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		// required to connect to DB
		jdbcDriver = new JdbcDriver(parameters);
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		
	}

	@Override
	public void execute() {
		
		// A connection set through setJdbcConnection is used as is; otherwise one is created here
		// and kept in the field.
		if (null == connection) {
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, liveCache);
		}
			
		DatabaseVolumeList volumeList = DatabaseVolumeFactory.getInstance(connection, systemUser);
		DatabaseVolume volume = liveCache.getStore(volumeList);

		// The public name goes to the result, while the internal hostname is kept for the
		// M_SERVICES lookup, where it is matched against the HOST column.
		String hostName = database.getPublicNameForHost(connection, systemUser, volume.getHostname().get());
		
		// The internal service port, turned into text because getSqlPort binds both parameters as
		// strings.
		String internal_port = String.valueOf(volume.getPort().getAsInteger());
		String sqlPort = getSqlPort(volume.getHostname().get(), internal_port);

		resultWriter.append(hostName);
		resultWriter.append(volume.getLiveCacheStore().toString());
		resultWriter.append(sqlPort);

	}

	private String getSqlPort(String hostname, String port) {
		
		String sqlPort = null;		
		PreparedStatement statement = this.connection.prepareSQLCommand("select SQL_PORT from M_SERVICES where HOST=? and PORT=?");
		
		try {
			statement.setString(1, hostname);
			statement.setString(2, port);
		} catch (SQLException e) {
			throw new HdbException(e.getMessage(), e);
		}
		
		List<String> result = this.connection.executeSQLCommand(statement);
		
		// Exactly one row is required. No row or several rows raise HdbException with the result
		// list and statement in the message.
		if (result.size() == 1) {
			sqlPort = result.get(0);
		} else {
			throw new HdbException(result + " Wrong result count for SQL query: " + statement);
		}
		
		return sqlPort;
	}
	
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
	
	/**
	 * Must be called before execute to take effect; execute then uses this connection instead of
	 * opening one.
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}

}
