package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SchemaName;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.regex.Pattern;

/**
 * Command class for disabling distribution on a database (removes the schema
 * and its shadow schema from the bw_schema table placement parameter in
 * global.ini).
 *
 */
public class DisableDistribution implements CmdClazz {
	
	private SchemaName schemaName = null;
	private SchemaName shadowSchemaName = null;
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	
	protected DisableDistribution() {
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setArguments(com.sap.hdb.
	 * sl.lib.utils.cmd.clazz.CmdClazzParameterMap)
	 */
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.schemaName = new SchemaName(parameters.get(CmdClazzParameterName.SCHEMA_NAME).getValue());
		// The shadow schema is the schema name plus "SHD", e.g. SAPBW gives SAPBWSHD.
		this.shadowSchemaName = new SchemaName(this.schemaName.getValue() + "SHD");
		this.jdbcDriver = new JdbcDriver(parameters);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setResultFileWriter(com.
	 * sap.hdb.sl.lib.utils.cmd.clazz.ResultFileWriter)
	 */
	public void setResultFileWriter(ResultFileWriter writer) {
		// no result (=return value) from this CmdClazz
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#execute()
	 */
	public void execute() {
		// A connection injected through setJdbcConnection is reused. Otherwise one is opened on
		// the first run and kept for later runs.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		}
		
		/* Remove schema and shadow schema references from bw_schema */
		DatabaseConfiguration globalConfig = new DatabaseConfiguration(this.connection, this.systemUser, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
		DatabaseConfigurationSection globalSection = globalConfig.getSection("table_placement");
		String bwSchemaValue = globalSection.getParameterValue("bw_schema");
		// A missing or empty bw_schema leaves the configuration unchanged.
		if (null != bwSchemaValue && bwSchemaValue.length() > 0) {
			// Only whole entries are removed, so SAPBW leaves SAPBWSHD or SAPBW1 alone.
			// Pattern.quote makes both names match literally.
			bwSchemaValue = bwSchemaValue.replaceAll("(?<=^|,)" + Pattern.quote(this.shadowSchemaName.getValue()) + "(?=,|$)", "");
			bwSchemaValue = bwSchemaValue.replaceAll("(?<=^|,)" + Pattern.quote(this.schemaName.getValue()) + "(?=,|$)", "");
			// These steps clean up separators left behind, e.g. "SAPBW,SAPBWSHD,OTHER" becomes
			// ",,OTHER", then ",OTHER", then "OTHER".
			bwSchemaValue = bwSchemaValue.replaceAll(",+", ",");
			bwSchemaValue = bwSchemaValue.replaceAll("^,", "");
			bwSchemaValue = bwSchemaValue.replaceAll(",$", "");
			bwSchemaValue = bwSchemaValue.trim();
			// With no schema left, prefix and method are unset together with bw_schema.
			if (bwSchemaValue.isEmpty()) {
				globalSection.unsetParameter("bw_schema");
				globalSection.unsetParameter("prefix");
				globalSection.unsetParameter("method");
			} else {
				globalSection.setParameter("bw_schema", bwSchemaValue);
			}
		}
	}
	
	/**
	 * Allows to set the connection to a given JDBC connection.
	 *
	 * @param connection
	 *            Connection instance
	 */
	public void setJdbcConnection(JdbcConnection connection) {
		this.connection = connection;
	}
}
