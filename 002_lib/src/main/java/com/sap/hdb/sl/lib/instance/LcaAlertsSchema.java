/*
 * Makes sure the LCAALERTS schema exists and gives a named SQL user create, drop, select, insert
 * and delete rights on it. Every statement runs through executeStatement, which switches the
 * shared connection's connect user to whichever user the caller passed before running. So the
 * connection's user after any call is the last one set. createSchema checks for the schema as the
 * system user before creating it. grantPrivileges runs the grants as the system user and falls
 * back to an owner check when the grants are refused.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.util.List;

public class LcaAlertsSchema {

    private String schemaName = "LCAALERTS";

    public boolean schemaExists(JdbcConnection connection, DatabaseUser sqlUser) {
        String statement = "SELECT SCHEMA_NAME FROM SCHEMAS WHERE SCHEMA_NAME = '" + this.schemaName + "'";
        List<String> result = this.executeStatement(statement, connection, sqlUser);
        // Exactly one returned row counts as existing; zero rows, or any other count, gives false.
        if (result.size() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean createSchema(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUserName sqlUser) {
        if (!this.schemaExists(connection, systemUser)) {
            // Re-sets the system user before the command; the existence check above already
            // connected as this same user.
            connection.setConnectUser(systemUser);
            String statement = "CREATE SCHEMA " + schemaName;
            connection.executeSQLCommandNoReslt(statement);
        }
        // Returns true both when the schema was created and when it already existed; errors from
        // the command itself are not caught here.
        return true;
    }

    public boolean grantPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUserName sqlUser) {
        String[] lcaAlertsGrants = new String[]{
                "GRANT CREATE ANY ON SCHEMA " + schemaName + " TO " + sqlUser.get(),
                "GRANT DROP ON SCHEMA " + schemaName + " TO " + sqlUser.get(),
                "GRANT SELECT ON SCHEMA " + schemaName + " TO " + sqlUser.get(),
                "GRANT INSERT ON SCHEMA " + schemaName + " TO " + sqlUser.get(),
                "GRANT DELETE ON SCHEMA " + schemaName + " TO " + sqlUser.get()
        };
        try {
            // The grants run one by one in array order, so a failure partway through leaves the
            // earlier grants in place.
            executeStatements(lcaAlertsGrants, connection, systemUser);
            return true;
        } catch (HdbException hdbException) {
            // An insufficient-privilege error is accepted when the grantee already owns the
            // schema; any other error, or another owner, rethrows the original exception.
            if (hdbException.testInsufficientPrivilege()) {
                String statement = "SELECT SCHEMA_OWNER FROM SCHEMAS WHERE SCHEMA_NAME = '" + this.schemaName + "'";
                List<String> results = this.executeStatement(statement, connection, systemUser);
                // Owner and grantee names are compared ignoring case, so "sqluser" matches
                // "SQLUSER".
                if (results.get(0).equalsIgnoreCase(sqlUser.get())) {
                    return true;
                }
            }
            throw hdbException;
        }

    }

    private void executeStatements(String[] statements, JdbcConnection connection, DatabaseUser systemUser) {
        for (String statement : statements) {
            this.executeStatement(statement, connection, systemUser);
        }
    }

    /**
     * Sets the connect user on every call rather than once, so each statement runs as the user
     * given for it.
     */
    private List<String> executeStatement(String statement, JdbcConnection connection, DatabaseUser sqlUser) {
        connection.setConnectUser(sqlUser);
        return connection.executeSQLCommand(statement);
    }

    /**
     * @return the schemaName
     */
    public String getSchemaName() {
        return this.schemaName;
    }

}
