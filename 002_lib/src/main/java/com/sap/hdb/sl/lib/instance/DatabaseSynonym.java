/*
 * Describes one synonym in the PUBLIC schema, checks whether it exists and creates it. Both exists
 * overloads end in one prepared COUNT query against the SYNONYMS catalog view given by
 * getMonitoringView, binding the synonym name and the fixed schema. getFullName and
 * getFullNameQuoted build the two name forms, and create issues the CREATE PUBLIC SYNONYM
 * statement over a JdbcConnection.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Contains functions to query and create a public database synonym. Instances of this
 * class always belong to the schema PUBLIC.
 * 
 *
 */
public class DatabaseSynonym implements DatabaseCatalogObject {

    private String name = null;
    /**
     * Fixed schema, bound in exists and prefixed in both name forms, so no instance refers to
     * another schema.
     */
    private final String schemaName = "PUBLIC";
  
    public DatabaseSynonym(final String name) {
        this.name = name;
    }

    @Override
    public boolean exists(JdbcConnection connection) {
        return exists(connection.getConnection());    
    }

    @Override
    public boolean exists(Connection connection) {
        boolean exists = false;
        PreparedStatement stmnt = null;
        ResultSet result = null;
        try {
            // The view name comes quoted from getMonitoringView as "PUBLIC"."SYNONYMS"; the
            // synonym name and schema are bound as parameters.
            stmnt = connection.prepareStatement("SELECT COUNT(SYNONYM_NAME) FROM " + getMonitoringView().getFullNameQuoted() + " WHERE SYNONYM_NAME = ? AND SCHEMA_NAME = ?");
            stmnt.setString(1, name);
            stmnt.setString(2, schemaName);
            result = stmnt.executeQuery();
            // COUNT yields one row; a count above zero makes the result true, and an empty result
            // keeps false.
            while( result.next() ) {
                final int count = result.getInt(1);
                if( count > 0 ) {
                    exists = true;
                }
            }
        } catch ( SQLException e) {
            // SQL failures surface unchecked as HdbException; the finally block still closes the
            // result set, then the statement.
            throw new HdbException(e);
        } finally {
            IOUtils.closeQuietly(result);
            IOUtils.closeQuietly(stmnt);
        }
        
        return exists;
    }

    @Override
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        // For name FOO this yields PUBLIC.FOO.
        builder.append(schemaName).append(".").append(name);
        return builder.toString();
    }

    @Override
    public String getFullNameQuoted() {
        StringBuilder builder = new StringBuilder();
        builder.append("\"").append(schemaName).append("\".\"").append(name).append("\"");
        return builder.toString();
    }

    @Override
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public DatabaseCatalogObject getMonitoringView() {
        final DatabaseTable table = new DatabaseTable("SYNONYMS");
        table.setSchemaName("PUBLIC");
        return table;
    }

    @Override
    public DatabaseCatalogObjectType getType() {
        return DatabaseCatalogObjectType.SYNONYM;
    }
    
    public void create(final JdbcConnection connection, final DatabaseTable table) {
        // Name and target are inserted unquoted; a table without a schema contributes only its
        // table name, e.g. FOR T.
        connection.executeSQLCommand("CREATE PUBLIC SYNONYM " + this.name + " FOR " + table.getFullName());
    }

}
