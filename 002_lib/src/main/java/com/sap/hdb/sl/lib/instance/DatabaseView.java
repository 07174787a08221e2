/*
 * Describes a view by an optional schema and a name, and checks whether it exists. Both exists
 * overloads run one prepared COUNT against the VIEWS catalog view from getMonitoringView, adding a
 * schema condition only when a schema is set. getFullName and getFullNameQuoted use the same null
 * test to pick the two name forms. setSchemaName changes the schema used by every later query and
 * name.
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
 * Contains functions to query database views. Instances of this class
 * contain schema name, view name and a set function for the schema name.
 * 
 *
 */
public class DatabaseView implements DatabaseCatalogObject {

    private String viewName = null;
    private String schemaName = null;
    
    /**
     * The single argument is the view name; the schema stays null, so matching covers all schemas.
     */
    public DatabaseView(final String tableName) {
        this(null,tableName);
    }
    
    public DatabaseView(final String schemaName, final String viewName) {
        this.viewName = viewName;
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
            // With a schema, both name and schema are bound; without one, a view of that name in
            // any schema counts.
            if( schemaName != null ) {
                stmnt = connection.prepareStatement("SELECT COUNT(VIEW_NAME) FROM " + this.getMonitoringView().getFullNameQuoted() + " WHERE VIEW_NAME = ? AND SCHEMA_NAME = ?");
                stmnt.setString(1, this.viewName);
                stmnt.setString(2, this.schemaName);
            } else {
                stmnt = connection.prepareStatement("SELECT COUNT(VIEW_NAME) FROM " + this.getMonitoringView().getFullNameQuoted() + "" + " WHERE VIEW_NAME = ?");
                stmnt.setString(1, this.viewName);
            }
            result = stmnt.executeQuery();
            // COUNT yields one row; a value above zero gives true, and an empty result keeps
            // false.
            while( result.next() ) {
                final int count = result.getInt(1);
                if( count > 0 ) {
                    exists = true;
                }
            }
        } catch ( SQLException e) {
            // SQLException is wrapped in unchecked HdbException, after which finally closes the
            // result set and the statement.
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
        if( this.schemaName != null ) {
            // Schema S and view V give S.V; no schema gives V.
            fullName = this.schemaName + "." + this.viewName;
        } else {
            fullName = this.viewName;
        }
        return fullName;
    }

    @Override
    public String getFullNameQuoted() {
        String fullName = "";
        if( this.schemaName != null ) {
            // Quoting keeps the exact case, e.g. "S"."V", or "V" alone without a schema.
            fullName = "\"" + this.schemaName + "\".\"" +this.viewName + "\"";
        } else {
            fullName = "\"" + this.viewName + "\"";
        }
        return fullName;
    }

    @Override
    public DatabaseCatalogObject getMonitoringView() {
        // The catalog view is itself a view object in PUBLIC, so its quoted name "PUBLIC"."VIEWS"
        // is built by getFullNameQuoted above.
        final DatabaseView table = new DatabaseView("VIEWS");
        table.setSchemaName("PUBLIC");
        return table;
    }

    @Override
    public DatabaseCatalogObjectType getType() {
        return DatabaseCatalogObjectType.VIEW;
    }


}
