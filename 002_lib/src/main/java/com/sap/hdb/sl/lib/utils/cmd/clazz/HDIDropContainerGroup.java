/*
 * Drops an HDI container group together with the containers in it and reports the outcome as
 * "true" or "false". The group name comes from the parameters or, failing that, from the
 * HDI_CONTAINER_GROUP row of a CTS_HOT_CONFIG table in the application user's schema. After
 * checking that the group exists, execute lists its containers as the system user and drops each
 * one as the application user. It then drops the group as the system user. One connection is
 * shared by all steps, and its connect user is switched before each step, so the order of
 * setConnectUser calls matters.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class HDIDropContainerGroup extends BatchExecutionBase {

    private ResultFileWriter resultFileWriter;

    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private DatabaseSqlUser databaseUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    private String containerGroupName = null;

    protected HDIDropContainerGroup() {

    }

    /**
     * Only collects settings; the connection is created in execute. Without
     * HDI_CONTAINER_GROUP_NAME, the name is looked up later.
     */
    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);
        databaseUser = DatabaseSqlUserFactory.getUser(parameters);
        jdbcDriver = new JdbcDriver(parameters);

        if (parameters.containsKey(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME)) {
            containerGroupName = parameters.get(CmdClazzParameterName.HDI_CONTAINER_GROUP_NAME).getValue();
        }
    }

    /**
     * Outcomes: if no group name is found, it logs and returns without writing anything. If the
     * group does not exist, it writes "true". If the return codes sum to 0, it writes "true";
     * otherwise it writes "false".
     */
    @Override
    public void execute() {
        connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);

        if (null == containerGroupName) {
            connection.setConnectUser(databaseUser);

            // try to get it from the CTS_HOT_CONFIG table
            if (tableExists("CTS_HOT_CONFIG")) {
                containerGroupName = getContainerFromHtaTable();
            }
            // no container group found
            if (null == containerGroupName) {
                LogFactory.writeLogEntry(getClass(), "Could not find HDI container group for user " + databaseUser.getName().get());
                return;
            }
        }

        connection.setConnectUser(systemUser);
        if (containerGroupExists(connection, systemUser, containerGroupName)) {
            final int rc = deleteContainerGroup(connection, systemUser, databaseUser, containerGroupName);
            if (0 == rc) {
                if (null != resultFileWriter) {
                    resultFileWriter.append("true");
                }
                LogFactory.writeLogEntry(getClass(), "HDI container group " + containerGroupName + " dropped " + "successfully.");
            } else {
                if (null != resultFileWriter) {
                    resultFileWriter.append("false");
                }
                LogFactory.writeLogEntry(getClass(), "Could not drop HDI container group " + containerGroupName);
            }
        } else {
            if (null != resultFileWriter) {
                resultFileWriter.append("true");
            }
            LogFactory.writeLogEntry(getClass(), "HDI container group " + containerGroupName + " does not exist.");
        }

    }

    /**
     * Returns the first value of the HDI_CONTAINER_GROUP row, or null when there is no such row.
     */
    private String getContainerFromHtaTable() {
        final List<String> result = connection.executeSQLCommand("SELECT VALUE from CTS_HOT_CONFIG WHERE NAME = 'HDI_CONTAINER_GROUP'");
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Looks only in the schema named after the current user; the count comes back as text, so only
     * "1" means present.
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

    /**
     * Containers are dropped first. The result is the sum of each container drop's return code
     * plus the group drop's, e.g. 0 + 0 + 0 = 0 when every call returns 0.
     */
    private int deleteContainerGroup(final JdbcConnection connection, final DatabaseSystemUser systemUser, final DatabaseSqlUser databaseUser, final String containerGroup) {
        final List<String> containers = findAllContainers(connection);

        // first drop the containers
        final int rc = dropContainers(connection, containers);

        // second drop the group
        return rc + dropContainerGroup(connection);
    }

    /**
     * The group name is escaped as a literal here because it is a string argument, not part of a
     * schema name.
     */
    private int dropContainerGroup(final JdbcConnection connection) {
        String sql = "CALL \"_SYS_DI\".\"DROP_CONTAINER_GROUP\"('<group name>', _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";

        sql = sql.replace("<group name>", escapeLiteral(containerGroupName));

        // must use system user
        connection.setConnectUser(systemUser);

        try (final CallableStatement cs = connection.getConnection().prepareCall("{" + sql + "}")) {
            cs.registerOutParameter(1, Types.NVARCHAR);
            cs.execute();

            return cs.getInt(1);
        } catch (final SQLException e) {
            throw new HdbException(e);
        }
    }

    /**
     * #DROPPARAMETERS is a local temporary table, so it is created and filled on the same
     * connection and user that run the DROP_CONTAINER calls. Every call passes ignore_work and
     * ignore_deployed as true.
     */
    private int dropContainers(final JdbcConnection connection, final List<String> containers) {
        int rc = 0;

        // switch to Application user
        connection.setConnectUser(databaseUser);

        // first create parameters table
        connection.executeSQLCommand("CREATE LOCAL TEMPORARY COLUMN TABLE #DROPPARAMETERS LIKE _SYS_DI.TT_PARAMETERS");

        // ignore work status
        connection.executeSQLCommand("INSERT INTO #DROPPARAMETERS (\"KEY\", \"VALUE\") VALUES ('ignore_work', 'true')");
        // drop deployed container
        connection.executeSQLCommand("INSERT INTO #DROPPARAMETERS (\"KEY\", \"VALUE\") VALUES ('ignore_deployed', 'true')");

        for (final String container : containers) {
            String sql = "CALL \"_SYS_DI#<group name>\".DROP_CONTAINER('<container name>', #DROPPARAMETERS, ?, ?, ?)";

            sql = sql.replace("<group name>", escapeIdentifier(containerGroupName));
            sql = sql.replace("<container name>", escapeLiteral(container));

            try (final CallableStatement cs = connection.getConnection().prepareCall("{" + sql + "}")) {
                cs.registerOutParameter(1, Types.NVARCHAR);

                cs.execute();
                rc += cs.getInt(1);
                // The logged value is the running sum so far, not only this container's code.
                LogFactory.writeLogEntry(getClass(), "Result from " + sql + " -> " + rc);
            } catch (final SQLException e) {
                throw new HdbException(e);
            }
        }
        return rc;
    }

    /**
     * Copies the query's rows into a new list of container names; an empty list means the group
     * has no containers.
     */
    private List<String> findAllContainers(final JdbcConnection connection) {
        String findAllContainerSql = "SELECT CONTAINER_NAME FROM _SYS_DI.M_ALL_CONTAINERS WHERE CONTAINER_GROUP_NAME='<group name>'";

        findAllContainerSql = findAllContainerSql.replace("<group name>", escapeLiteral(containerGroupName));

        final List<String> containers = new ArrayList<String>();

        connection.setConnectUser(systemUser);
        final List<String> result = connection.executeSQLCommand(findAllContainerSql);

        for (final String container : result) {
            containers.add(container);
        }
        return containers;
    }

    /**
     * Exactly one matching row counts as existing; zero rows gives false.
     */
    public boolean containerGroupExists(final JdbcConnection connection, final DatabaseSystemUser systemUser, final String containerGroup) {
        boolean exist = false;
        connection.setConnectUser(systemUser);
        final List<String> result = connection.executeSQLCommand(
                "SELECT * FROM \"_SYS_DI\".\"M_ALL_CONTAINER_GROUPS\" WHERE CONTAINER_GROUP_NAME = '" + escapeLiteral(containerGroup)
                        + "'");
        if (result.size() == 1) {
            exist = true;
        }
        return exist;
    }

    private static String escapeLiteral(final String value) {
        return value.replace("'", "''");
    }

    private static String escapeIdentifier(final String value) {
        return value.replace("\"", "\"\"");
    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }
}
