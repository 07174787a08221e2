/*
 * Reports whether a schema mapping exists for the authoring schema, connecting as the system user.
 * The result is "false" when a multi-database system has no tenant, or when a version-4-or-later
 * database reports error 259 during the lookup; any other lookup failure is rethrown. If an SQL
 * user name was supplied, a mapping that points at that SQL user turns the result into "false".
 * Each execute opens its own connection, and nothing is kept between calls.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.AuthoringSchemaName;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SchemaMapping;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

public class DoesSchemaMappingExist implements CmdClazz {

	private JdbcDriver jdbcDriver = null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser;
	private Database database = null;
	private AuthoringSchemaName authoringSchema;
	private ResultFileWriter resultFileWriter;

	protected DoesSchemaMappingExist() {
	}

	/**
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setArguments(com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		// The SQL user is optional; when this parameter is absent sqlUser stays null and execute
		// skips the second lookup.
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME)) {
			sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		}
		jdbcDriver = new JdbcDriver(parameters);
		authoringSchema = new AuthoringSchemaName(parameters);
	}



	/**
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#execute()
	 */
	@Override
	public void execute() {

		JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		connection.setConnectUser(systemUser);

		// Without a tenant database there is no schema mapping to check
		if(connection.isMultiDB() && ! connection.doesTenantExist()) {
			resultFileWriter.append(String.valueOf(false));
			return;
		}
		SchemaMapping schemaMapping = new SchemaMapping(connection, systemUser);

		boolean exists = false;
		try {
			exists = schemaMapping.exists(authoringSchema.getValue());
		} catch (HdbException e) {
			// Error 259 on HANA 4 and later: the schema mapping table is missing, skip the check
			if(e.getMessage().contains("[259]") && connection.getDbVersion() >= 4) {
				LogFactory.writeLogEntry(DoesSchemaMappingExist.class, "HANA 4 does not have table _SYS_BI.M_SCHEMA_MAPPING. Skip Schema Mapping checks...");
				resultFileWriter.append(String.valueOf(false));
				return;
			}
			throw e;
		}
		if (sqlUser != null)
		{
			// The result is true only if the schema has a mapping and is not mapped to sqlUser. A
			// mapping that exists (true) and maps to sqlUser (true) gives true && !true = false.
			// Because && short-circuits, the second lookup runs only when the first found a
			// mapping.
			exists = exists && !(schemaMapping.exists(authoringSchema.getValue(), sqlUser));
		}

		resultFileWriter.append(String.valueOf(exists));
	}

	/**
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setResultFileWriter(com.sap.hdb.sl.lib.utils.cmd.clazz.ResultFileWriter)
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
