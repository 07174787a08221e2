/*
 * Asks the database's resource manager to shrink memory on the coordinator index servers, unless
 * the resman_shrink environment variable turns this off. setArguments must run first: it builds
 * the database, system user and driver, and through readShrinkParams it loads resman_shrink_var
 * and the shrink fraction. execute opens the JDBC connection on first use and derives a target
 * size from the host allocation limit. It then sends one console command per coordinator host:port
 * and writes each outcome as a status line ("0", "1" or "-1") followed by the text.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentFactory;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariable;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class HdbconsShrink implements CmdClazz {

	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private ResultFileWriter resultFileWriter;
	
	HdbEnvironmentVariable resman_shrink_var;
	/**
	 * Fraction of the allocation limit to shrink to, pasted as-is into the SQL in
	 * findSizeForShrink; defaults to one half.
	 */
	String percentage = "0.50";
	
	
	protected HdbconsShrink(){
		
	}
	
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		readShrinkParams(parameters);
	}
	
	
	public void execute() {
		// A case-insensitive "false", "0" or "no" stops here after writing "resman_shrink off";
		// any other value, or an unset variable, goes on.
		if(resman_shrink_var.isSet()){
			String value = resman_shrink_var.getValue().get();
			if(value.equalsIgnoreCase("false") 
					|| value.equalsIgnoreCase("0") 
					|| value.equalsIgnoreCase("no")){
				resultFileWriter.append("resman_shrink off");
				LogFactory.writeLogEntry(getClass(), "resman_shrink is not active, nothing to do.");
				return;
			}
		}
		if (null == connection) {
			connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
			connection.setConnectUser(systemUser);
		}
		String size = findSizeForShrink();
		// Only index servers whose coordinator type is MASTER or COORDINATOR, each as "host:port",
		// the form the procedure takes as its second argument.
		List<String> host_ports = connection.executeSQLCommand("select HOST || ':' || PORT from \"SYS\".\"M_SERVICES\" where SERVICE_NAME = 'indexserver' and COORDINATOR_TYPE IN ('MASTER', 'COORDINATOR')");
		Connection conn = connection.getConnection();
		for (String host_port : host_ports) {
			try (CallableStatement cs = conn.prepareCall("{call SYS.MANAGEMENT_CONSOLE_PROC(?, ?, ?)}")) {
				cs.setString(1, "resman shrink -s " + size);
				cs.setString(2, host_port);
				cs.registerOutParameter(3, Types.VARCHAR);
				cs.execute();
				String result = cs.getString(3);
				// A reply containing "OK" anywhere counts as success (status "0"); any other reply
				// gets "1".
				if (result.contains("OK")) {
					resultFileWriter.append("0");
					resultFileWriter.append(result);
					LogFactory.writeLogEntry(getClass(), result);
				}else{
					resultFileWriter.append("1");
					resultFileWriter.append(result);
					LogFactory.writeLogEntry(getClass(), result);
				}
				
			} catch (SQLException e) {
				String message = "Error during execution of procedure SYS.MANAGEMENT_CONSOLE_PROC: "+ e.getMessage();
				LogFactory.writeLogEntry(getClass(), message);
				resultFileWriter.append("-1");
				resultFileWriter.append(message);
				connection.closeConnection();
				throw new HdbException(message);
			}
		}

	}

	
	/**
	 * Reads only the first row and cuts it at the first dot, so "8192.5" becomes "8192", which
	 * execute passes to "-s".
	 */
	private String findSizeForShrink(){
		List<String> result = connection.executeSQLCommand("select ALLOCATION_LIMIT*"+percentage+" as size_for_shrink from SYS.M_HOST_RESOURCE_UTILIZATION");
		String size = result.get(0);
		size = size.substring(0, size.indexOf("."));
		return size;
	}
	
	/**
	 * Options come from ADD_OPTIONS, but a resman_shrink value containing "percentage=" replaces
	 * them wholesale. For example, "percentage=0.25,foo" sets 0.25 and logs "foo" as unknown,
	 * while "percentage=1" fails the pattern and keeps "0.50".
	 */
	public void readShrinkParams(CmdClazzParameterMap parameters) {
		resman_shrink_var = HdbEnvironmentFactory.getVariable("resman_shrink");
		String resmanParams = "";
		
		if (parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {
			resmanParams = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
		}
		if (resman_shrink_var.isSet()) {
			String resmanEnv = resman_shrink_var.getValue().get();
			if (resmanEnv.contains("percentage=")) {
				resmanParams = resmanEnv;
			}
		}

		LogFactory.writeLogEntry(getClass(), "Received resman shrink parameteres: " + resmanParams);

		// Only the whole string is trimmed, so an option after ", " keeps its leading space and is
		// logged as unknown. An empty string yields one empty option, which is also logged.
		resmanParams = resmanParams.trim();
		String[] parts = resmanParams.split(",");

		for (String option : parts) {
			if (option.startsWith("percentage=")) {
				String found = option.substring(option.indexOf("=") + 1);
				// only plain fractions are accepted, the value is placed into SQL text
				if (found.matches("0\\.\\d+")) {
					percentage = found;
				}
			} else {
				LogFactory.writeLogEntry(getClass(), "Unknown option " + option);
			}
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		resultFileWriter = writer;
	}

}
