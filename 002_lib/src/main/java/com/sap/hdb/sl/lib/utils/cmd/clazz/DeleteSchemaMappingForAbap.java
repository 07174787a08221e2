/*
 * Removes the entry for one package from _SYS_BI.M_SCHEMA_MAPPING, but only if that entry exists.
 * setArguments reads the database, system user, JDBC driver, SQL user and authoring schema name
 * from the parameter map. execute then opens a connection, wraps it in a SchemaMapping together
 * with the system user, and uses the authoring schema value as the package to delete. Nothing is
 * written to a result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.AuthoringSchemaName;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SchemaMapping;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

/**
 * Command class for deleting a schema mapping.
 *
 */
public class DeleteSchemaMappingForAbap implements CmdClazz {

	/**
	 * All five fields are filled only by setArguments, so execute depends on setArguments having
	 * been called first.
	 */
	private JdbcDriver jdbcDriver = null;
	private DatabaseSystemUser systemUser = null;
	private Database database = null;
	/**
	 * The same SQL user is passed to both the existence check and the delete, so the entry is
	 * looked up and removed for that one user.
	 */
	private DatabaseSqlUser sqlUser;
	private AuthoringSchemaName authoringSchema;
	
	protected DeleteSchemaMappingForAbap() {
	}
 
	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setArguments(com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap)
	 */
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.authoringSchema = new AuthoringSchemaName(parameters);
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#setResultFileWriter(com.sap.hdb.sl.lib.utils.cmd.clazz.ResultFileWriter)
	 */
	public void setResultFileWriter(ResultFileWriter writer) {
		// no results to write back!
	}
	
	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazz#execute()
	 */
	public void execute() {
		// A new connection is obtained on every execute, and this class offers no setter to supply
		// one from outside.
		JdbcConnection connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
		SchemaMapping schemaMapping = new SchemaMapping(connection, this.systemUser);
		deleteSchemaMapping(schemaMapping, this.authoringSchema.getValue());
	}
	
	/**
	 * Deletes the schema mapping of the given package in _SYS_BI.M_SCHEMA_MAPPING
	 * 
	 * @param schemaMapping Schema mapping entity
	 * @param sourcePackage Package name
	 */
	private void deleteSchemaMapping(SchemaMapping schemaMapping, String sourcePackage) {
		// The check comes first so that a package with no mapping is skipped. A second run
		// therefore does nothing and writes no log entry.
		if (schemaMapping.exists(sourcePackage, this.sqlUser) == true) {
			LogFactory.writeLogEntry(this.getClass(), sourcePackage + " Delete source package in " + "_SYS_BI.M_SCHEMA_MAPPING" + ".");
			schemaMapping.deleteMapping(sourcePackage, this.sqlUser);
		}
	}
}
