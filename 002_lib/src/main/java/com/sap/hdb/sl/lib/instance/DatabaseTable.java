/*
 * Describes a table by an optional schema and a name, and checks whether it exists in the
 * database. Both exists overloads run one prepared COUNT against the TABLES catalog view from
 * getMonitoringView, adding a schema condition only when a schema is set. The same null test
 * chooses the two name forms in getFullName and getFullNameQuoted. The schema can be given at
 * construction or later through setSchemaName, which changes every later query and name.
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
 * Contains table name, schema name and functions for the interaction with this database table.
 * 
 *
 */
public class DatabaseTable implements DatabaseCatalogObject {

    private String tableName = null;
    private String schemaName = null;
    
    /**
     * Without a schema the table is matched by name alone.
     */
    public DatabaseTable(final String tableName) {
        this(null,tableName);
    }
    
    public DatabaseTable(final String schemaName, final String tableName) {
        this.tableName = tableName;
        this.schemaName = schemaName; 
    }
    
    public void setSchemaName(final String schemaName) {
        this.schemaName = schemaName;
    }
    
    @Override
    public String getSchemaName() {
        return this.schemaName;
    }
 
    @Override
    public boolean exists(JdbcConnection connection) {
        return this.exists(connection.getConnection());
    }
    
    @Override
    public boolean exists(Connection connection) {
        
        boolean exists = false;
        PreparedStatement stmnt = null;
        ResultSet result = null;
        try {
            // A null schema drops the SCHEMA_NAME condition, so a table of that name in any schema
            // counts as existing.
            if( schemaName != null ) {
                stmnt = connection.prepareStatement("SELECT COUNT(TABLE_NAME) FROM " + this.getMonitoringView().getFullNameQuoted() + " WHERE TABLE_NAME = ? AND SCHEMA_NAME = ?");
                stmnt.setString(1, this.tableName);
                stmnt.setString(2, this.schemaName);
            } else {
                stmnt = connection.prepareStatement("SELECT COUNT(TABLE_NAME) FROM " + this.getMonitoringView().getFullNameQuoted() + " WHERE TABLE_NAME = ?");
                stmnt.setString(1, this.tableName);
            }
            result = stmnt.executeQuery();
            // COUNT returns one row; a count above zero gives true, and an empty result keeps
            // false.
            while( result.next() ) {
                int count = result.getInt(1);
                if( count > 0 ) {
                    exists = true;
                }
            }
        } catch ( SQLException e) {
            // SQLException becomes unchecked HdbException; the result set and statement are closed
            // in finally in either case.
            throw new HdbException(e);
        } finally {
            IOUtils.closeQuietly(result);
            IOUtils.closeQuietly(stmnt);
        }
        
        return exists;

    }

    @Override
    public String getFullName() {
        String fullName = "";
        // For schema S and table T this yields S.T; with no schema only T.
        if( this.schemaName != null ) {
            fullName = this.schemaName + "." + this.tableName;
        } else {
            fullName = this.tableName;
        }
        return fullName;
    }

    @Override
    public String getFullNameQuoted() {
        String fullName = "";
        if( this.schemaName != null ) {
            // Each part is wrapped in double quotes so its exact case is kept, e.g. "S"."T", or
            // just "T" without a schema.
            fullName = "\"" + this.schemaName + "\".\"" +this.tableName + "\"";
        } else {
            fullName = "\"" + this.tableName + "\"";
        }
        return fullName;
    }

    @Override
    public DatabaseCatalogObject getMonitoringView() {
        // The catalog view is itself modeled as a table, so its quoted name "PUBLIC"."TABLES"
        // comes from the same code.
        final DatabaseTable table = new DatabaseTable("TABLES");
        table.setSchemaName("PUBLIC");
        return table;
    }

    @Override
    public DatabaseCatalogObjectType getType() {
        return DatabaseCatalogObjectType.TABLE;
    }

}
