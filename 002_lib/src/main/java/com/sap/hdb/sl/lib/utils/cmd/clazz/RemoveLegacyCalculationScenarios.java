/*
 * Calls the system procedure SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV on the database as the
 * configured system user, but only under two conditions. The procedure must exist in OBJECTS, and
 * no persistent calculation scenario may block it. Both checks and the call use the connection
 * that execute opens. The safety query runs only when the existence check succeeds.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.sql.CallableStatement;
import java.util.List;

public class RemoveLegacyCalculationScenarios implements CmdClazz {

	private ResultFileWriter resultWriter;
	
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	protected RemoveLegacyCalculationScenarios() {
	}
	

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		this.connection.setConnectUser(this.systemUser);
		
		// The && stops early, so the safety query is not sent when the procedure does not exist.
		if (clearProcedureExists() && clearProcedureExecutionIsSafe()) {
			executeClearProcedure();
		}
		
	}

	/**
	 * A failing call is only logged, so the command still ends normally.
	 */
	private void executeClearProcedure() {
		try {
			LogFactory.writeLogEntry(this.getClass(), "Run SQL command: CALL SYS.SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV()");
			try (CallableStatement cs = this.connection.getConnection().prepareCall("{CALL SYS.SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV()}")) {
				cs.execute();
			}
		} catch (Exception e) {
			LogFactory.writeLogEntry(this.getClass(), "Could not execute SYS.SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV()");
		}
	}

	/**
	 * One matching row makes the call unsafe. Such a row is a persistent scenario outside stored
	 * procedures whose JSON contains "_SYS_SS_CE_"; the "$" escape makes the underscores match
	 * literally. A failing query also leaves safe as false.
	 */
	private boolean clearProcedureExecutionIsSafe() {
		boolean safe = false;
		
		try {
			List<String> result = this.connection.executeSQLCommand("SELECT SCENARIO_NAME FROM m_ce_calcscenarios WHERE JSON LIKE '%$_SYS$_SS$_CE$_%' ESCAPE '$' AND IS_PERSISTENT = 'TRUE' AND COMPONENT <> 'STORED PROCEDURE'");
			if (result.size() == 0) {
				safe = true;
			}	
		} catch (Exception e) {
			LogFactory.writeLogEntry(this.getClass(), "Could not decide if it is safe to execute CLEAR built-in procedure - " +
					"SYS.SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV.Will not execute it, because it could invalidate user calculation indexes");
		}

		return safe;
	}

	/**
	 * Any row means the procedure exists. Unlike the other two steps, a failing query is not
	 * caught here and propagates out of execute.
	 */
	private boolean clearProcedureExists() {
		boolean exist = false;
				
		List<String> result = this.connection.executeSQLCommand("SELECT OBJECT_OID FROM OBJECTS "+
				 "WHERE OBJECT_NAME = 'SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV' AND OBJECT_TYPE = 'PROCEDURE'");
		
		if (result.size() > 0 ) {
			exist = true;
		}
		
		return exist;
	}
	

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}


}
