package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;

import java.sql.Connection;

/**
 * The database catalog consists of objects, where each has two 
 * identifiers: the schema name and the object name.
 * 
 *
 */
public interface DatabaseCatalogObject {
    /**
     * Two overloads accept either the library's connection wrapper or a plain JDBC connection.
     */
    public boolean exists(JdbcConnection connection);
    public boolean exists(Connection connection);
    public String getSchemaName();
    public String getFullName();
    public String getFullNameQuoted();
    public DatabaseCatalogObject getMonitoringView();
    public DatabaseCatalogObjectType getType();
}
