/*
 * Registers a schema mapping from the authoring schema to the SQL user, unless the database major
 * version is 4 or higher, in which case execute only logs and returns. execute opens a new
 * connection on every call and builds a SchemaMapping on it with the system user. It then hands
 * the authoring schema name to createSchemaMapping, which decides whether to create the mapping,
 * accept an existing one or reject it.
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

public class CreateSchemaMappingForAbap implements CmdClazz {

    private JdbcDriver jdbcDriver = null;
    private DatabaseSystemUser systemUser = null;

    private DatabaseSqlUser sqlUser = null;
    private Database database = null;
    private AuthoringSchemaName authoringSchema;

    protected CreateSchemaMappingForAbap() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
        this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
        this.authoringSchema = new AuthoringSchemaName(parameters);
    }

    @Override
    public void execute() {

        final JdbcConnection connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
        // Versions 4 and above lack the _SYS_BI.M_SCHEMA_MAPPING table, so nothing is done. For
        // example, version 4 skips, while version 2 goes on to build the SchemaMapping.
        if (connection.getDbVersion() >= 4) {
            LogFactory.writeLogEntry(CreateSchemaMappingForAbap.class, "HANA 4 does not have table "
                    + "_SYS_BI.M_SCHEMA_MAPPING. Skip Schema Mapping stuff...");
            return;
        }

        final SchemaMapping schemaMapping = new SchemaMapping(connection, this.systemUser);

        this.createSchemaMapping(schemaMapping, this.authoringSchema.getValue());

    }

    /**
     * Repeated calls are harmless for a matching entry. If the source schema is already mapped to
     * this SQL user, it only logs. If it is mapped to another physical schema, it logs and throws
     * HdbException. Only when no mapping exists for the source schema is a new one created.
     */
    private void createSchemaMapping(SchemaMapping schemaMapping, String sourceSchema) {
        if (schemaMapping.exists(sourceSchema)) {
            if (false == schemaMapping.exists(sourceSchema, this.sqlUser)) {
                LogFactory.writeLogEntry(this.getClass(), sourceSchema
                        + " authoring schema already exists for a different physical schema in "
                        + "_SYS_BI.M_SCHEMA_MAPPING" + ".");
                throw new HdbException("A schema mapping for authoring schema " + sourceSchema
                        + " already exists for a different physical schema.");
            } else {
                LogFactory.writeLogEntry(this.getClass(), sourceSchema + " authoring schema already exists in "
                        + "_SYS_BI.M_SCHEMA_MAPPING" + ".");
            }
        } else {
            schemaMapping.createNewMapping(sourceSchema, this.sqlUser);
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        // do nothing
    }

}
