/*
 * Reverts database parameters listed in the parameter file named by AbapPreLoadExecution. Each
 * line names a configuration file, section and parameter, and that parameter is unset through the
 * database connection. Once the file has been opened, the statistics server is switched on in a
 * finally block. The file is deleted only after every line was processed.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.DatabaseStatisticsServer;
import com.sap.hdb.sl.lib.instance.DatabaseXmlParameter;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Unsets the database parameters listed in the parameter file, switches the
 * statistics server on and deletes the parameter file.
 *
 */
public class RestoreDatabaseSettings implements CmdClazz {

	private Database database;
	private DatabaseSystemUser systemUser;
	private JdbcDriver jdbcDriver;
	private JdbcConnection connection = null;
	
	protected RestoreDatabaseSettings() {
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
	}

	@Override
	public void execute() {
		// The connection is opened before the file check, so a missing file still needs a
		// reachable database.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}

		File parameterFile = new File(AbapPreLoadExecution.PARAMETER_FILE_NAME);
		
		// Returning here skips the finally block, so the statistics server is not switched on when
		// no parameter file exists.
		if (!(parameterFile.exists() && parameterFile.isFile())) {
			LogFactory.writeLogEntry(this.getClass(), "No parameter file found. Nothing to do.");
			return;
		} else {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(parameterFile));

				String line = null;
				while ((line = br.readLine()) != null) {
					// Each line is parsed on its own and gets a new DatabaseConfiguration. If
					// unsetting one parameter fails, the lines after it are not processed.
					DatabaseXmlParameter databaseXmlParameter = DatabaseXmlParameter.fromText(line);
					
					DatabaseConfiguration configFile = new DatabaseConfiguration(connection, systemUser, databaseXmlParameter.getConfigurationFileName());
					DatabaseConfigurationSection section = configFile.getSection(databaseXmlParameter.getSectionName());
					section.unsetParameter(databaseXmlParameter.getParameterName());
				}
			} catch (FileNotFoundException e) {
				// The finally block still runs before this return, so the statistics server is
				// switched on while the file is kept.
				LogFactory.writeLogEntry(this.getClass(), "No parameter file found. Nothing to do.");
				return;
			} catch (IOException e) {
				// A read error is wrapped in HdbException; the file stays in place because the
				// delete below is not reached.
				throw new HdbException(e);
			} finally {
				if (null != br) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
				DatabaseStatisticsServer statServer = new DatabaseStatisticsServer();
				// This runs on every path after the file check, including failures while unsetting
				// parameters.
				statServer.setOn(connection, systemUser);
			}
			
			// Deleting the file last means a run that fails part way leaves it for a later retry.
			parameterFile.delete();			
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		
	}

}
