/*
 * Reports through the result writer whether HDI is in use, as "true" or "false". When the
 * application user has a password, execute connects as that user and looks for an
 * HDI_CONTAINER_GROUP entry in a CTS_HOT_CONFIG table of its own schema. Otherwise it connects as
 * the system user and looks for schema privileges that _SYS_DI has granted the application user on
 * _SYS_DI# schemas.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.List;

public class HDIExist implements CmdClazz {

    private ResultFileWriter resultFileWriter;

    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private DatabaseSqlUser databaseUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    protected HDIExist() {

    }

    /**
     * The system user is built only when its password parameter is present.
     */
    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        databaseUser = DatabaseSqlUserFactory.getUser(parameters);
        if (parameters.containsKey(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD)) {
            systemUser = DatabaseSystemUserFactory.getUser(parameters);
        }
    }

    /**
     * The connection is created on the first call and reused afterwards. The result writer must be
     * set before this runs, because it is used without a null check.
     */
    @Override
    public void execute() {
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }

        // with a password for the application user, check the HTA table entry;
        // otherwise look up the granted privileges as system user

        boolean hdiExist = false;
        if (null != databaseUser.getPassword()) {
            hdiExist = doesHDIExistAbap();
        } else {
            hdiExist = doesHDIExistSystem();
        }

        resultFileWriter.append(String.valueOf(hdiExist));
    }

    /**
     * The escaped application user name replaces <SAPSID>; any returned row gives true.
     */
    private boolean doesHDIExistSystem() {
        String sql = "SELECT SCHEMA_NAME FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = '<SAPSID>' AND GRANTOR = '_SYS_DI' AND OBJECT_TYPE = 'SCHEMA' AND SCHEMA_NAME LIKE '_SYS_DI#%'";

        sql = sql.replace("<SAPSID>", escapeLiteral(databaseUser.getName().get()));

        // must use system user
        connection.setConnectUser(systemUser);

        final List<String> result = connection.executeSQLCommand(sql);

        return result.size() > 0;
    }

    private boolean doesHDIExistAbap() {
        String containerName = null;
        connection.setConnectUser(databaseUser);

        // Without the table, the name stays null and the result is false; a table without the row
        // also gives false.
        if (tableExists("CTS_HOT_CONFIG")) {
            containerName = getContainerFromHtaTable();
        }

        return null != containerName;
    }

    private String getContainerFromHtaTable() {
        final List<String> result = connection.executeSQLCommand("SELECT VALUE from CTS_HOT_CONFIG WHERE NAME = 'HDI_CONTAINER_GROUP'");
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Counts matching tables in the current user's schema; only the text "1" counts as present.
     */
    private boolean tableExists(final String tableName) {
        final List<String> result = connection
                .executeSQLCommand("SELECT COUNT(*) FROM TABLES WHERE TABLE_NAME = '" + escapeLiteral(tableName)
                        + "' "
                        + "AND SCHEMA_NAME = CURRENT_USER");
        if (result.get(0).equals("1")) {
            return true;
        }
        return false;
    }

    private static String escapeLiteral(final String value) {
        return value.replace("'", "''");
    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }
}
