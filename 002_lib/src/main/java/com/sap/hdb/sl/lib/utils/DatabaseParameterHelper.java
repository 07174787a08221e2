package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.DatabaseXmlParameter;
import com.sap.hdb.sl.lib.instance.XmlParameters;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.utils.cmd.clazz.AbapPreLoadExecution;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatabaseParameterHelper {

	private XmlParameters xmlParameters = null;

	/**
	 * Create DatabaseParameterHelper, which sets parameters to database
	 * @param xmlParameters A XmlParameters object which stores all parameters
	 */
	public DatabaseParameterHelper(XmlParameters xmlParameters) {
		this.xmlParameters = xmlParameters;
	}

	/**
	 * Set all parameter values to the given database
	 * <p>
	 * If a parameter is defined as {@code persistent}, that means that the value will be changed permanently.
	 * If not, the original value will be written to the parameter file.
	 *
	 * @param connection A valid db connection to setup ini files
	 * @param systemUser Database system user
	 */
	public void setParameterValues(JdbcConnection connection, DatabaseSystemUser systemUser) {
		// FileWriter truncates this file on every call, so it only holds the values saved by the
		// latest run. Each line has the form file|section|name|oldValue.
		File parameterFile = new File(AbapPreLoadExecution.PARAMETER_FILE_NAME);
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(parameterFile));

			NodeList parameterNodes = xmlParameters.getParameterXmlDocument().getElementsByTagName("Parameter");
			for (int i = 0; i < parameterNodes.getLength(); i++) {
				Node parameterNode = parameterNodes.item(i);
				DatabaseXmlParameter parameter;
				try {
					// An HdbException while parsing skips only this parameter. Any other exception
					// stops the whole run (see the catch below).
					parameter = DatabaseXmlParameter.fromXml(parameterNode);
				} catch (HdbException e) {
					// we only improve the log msg
					LogFactory.writeLogEntry(getClass(), "Invalid parameter: " + e.getMessage());
					// ignore this parameter and jump to next
					continue;
				} catch (Exception e) {
					// we only improve the log msg
					LogFactory.writeLogEntry(getClass(), "Invalid parameter: " + e.getMessage());
					// The unexpected error is wrapped and rethrown, so the remaining parameters
					// are not set. Lines already written stay in the file.
					throw new HdbException(e);
				}

				// the bw_schema parameter is rejected
				if (DatabaseConfiguration.ConfigFileName.GLOBAL_INI == parameter.getConfigurationFileName()
						&& "table_placement".equalsIgnoreCase(parameter.getSectionName())
						&& "bw_schema".equals(parameter.getParameterName())) {
					LogFactory.writeLogEntry(DatabaseXmlParameter.class,
							"Illegal parameter. Parameter 'bw_schema' is set automatically and cannot be overwritten.");
					// we do not set the parameter and continue with the next parameter
					continue;
				}

				// A new configuration object is created for every parameter, because each
				// parameter may name a different ini file.
				DatabaseConfiguration databaseConfiguration = new DatabaseConfiguration(connection, systemUser, parameter.getConfigurationFileName());
				DatabaseConfigurationSection databaseConfigurationSection = databaseConfiguration.getSection(parameter.getSectionName());

				String oldParameterValue;
				// The old value must be read before setParameter below. Otherwise the file would
				// record the new value. Default and persistent parameters are not recorded, so
				// they are not restored.
				if (!parameter.isDefaultParameter() && !parameter.isPersistent()) {
					oldParameterValue = databaseConfigurationSection.getParameterValue(parameter.getParameterName());
					bw.write(parameter.getConfigurationFileName().toString() + "|" + parameter.getSectionName().toString() + "|" + parameter.getParameterName() + "|" + oldParameterValue);
					bw.newLine();
				}
				databaseConfigurationSection.setParameter(parameter.getParameterName(), parameter.getParameterValue());
			}
			bw.close();
		} catch (IOException e) {
			LogFactory.writeLogEntry(getClass(), "Error writing database parameter values to file '" + parameterFile + "': " + e.getMessage());
			throw new HdbException(e);
		} finally {
			// The writer is also closed in finally, so the file is released even when a parameter
			// aborts the loop. Errors on this close are ignored.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
