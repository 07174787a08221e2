/*
 * Creates or drops a dedicated support user for HDI containers, depending on the DROP and TARGET
 * options. In create mode, execute reads the container group as the application user and creates
 * the support user through another command class. It then grants the user a system privilege as
 * the system user, grants it per-container support privileges and stores a userstore key for it.
 * In drop mode it drops the user with CASCADE and deletes the matching userstore key. The command
 * classes it calls read their input from the shared parameters map, so several steps write entries
 * into that map before calling executeCmdClazz.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIHelper;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.utils.HdbUserStore;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class HDICreateSupportUser extends BatchExecutionBase {

    /**
     * Receives "true" at the end of execute, or "false" just before the exception for an empty
     * host/port string; it may stay null, and each write checks for that.
     */
    private ResultFileWriter resultFileWriter;

    private Database database = null;
    private DatabaseSqlUser databaseUser = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;

    /**
     * Cleared by the DROP option in findOptions; true selects the create branch of execute, false
     * the drop branch.
     */
    boolean create = true;

    /**
     * Cleared by the TARGET option; picks HDI_SUPPORT (true) or HDI_SUPPORT_TARGET (false) as the
     * userstore key, for both create and drop.
     */
    boolean source = true;

    /**
     * Concatenated unescaped into SQL text and also put into the parameters map for the
     * shadow-user and userstore commands.
     */
    static String CONTAINER_SUPPORT_USER_NAME = "SUM_HDI_CONTAINER_SUPPORT_USER";

    protected HDICreateSupportUser() {

    }

    /**
     * Must run before execute; the map is kept because later steps read entries from it and
     * overwrite some of them.
     */
    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        databaseUser = DatabaseSqlUserFactory.getUser(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);
        connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        this.parameters = parameters;
    }

    /**
     * Options are parsed first because the flags choose both the branch and the userstore key. If
     * no container group is found in create mode, nothing is created and "true" is still written.
     * Failed container grants are only logged and do not change the result.
     */
    @Override
    public void execute() {
        findOptions();
        connection.setConnectUser(databaseUser);
        String containerGroupName = HDIHelper.getContainerGroupName(connection, parameters);
        // default option
        if (create) {
            if (null != containerGroupName) {
                List<String> containers = HDIHelper.getHdiContainers(connection, parameters);
                LogFactory.writeLogEntry(getClass(), "Create Support User and Grant Access to HDI Containers");
                createSupportUser();
                // The system privilege grant needs the system user; each per-container grant
                // switches back to the application user itself.
                connection.setConnectUser(systemUser);
                grantSupportUserPrivileges(connection);
                grantSupportUserAccess2Containers(connection, containers, containerGroupName);
                createUserStore();
            }
        }
        // optional drop of the support user
        else {
            LogFactory.writeLogEntry(getClass(), "Drop Support User for HDI Containers");
            dropUser();
            dropUserStore();
        }
        if (null != resultFileWriter) {
            resultFileWriter.append("true");
        }
    }

    private void dropUserStore() {
        HdbUserStore.Key key = null;
        if (source) {
            key = HdbUserStore.Key.HDI_SUPPORT;
        } else {
            key = HdbUserStore.Key.HDI_SUPPORT_TARGET;
        }
        LogFactory.writeLogEntry(getClass(), "Drop userstore " + key.toString());
        CmdClazzParameterNameIF userstoreKeyName = CmdClazzParameterName.USERSTORE_KEY_NAME;
        CmdClazzParameterImpl userstoreKeyValue = new CmdClazzParameterImpl(key.toString());
        parameters.put(userstoreKeyName, userstoreKeyValue);
        executeCmdClazz(CmdClazzName.DELETE_USERSTORE);
    }

    private void createUserStore() {
        // create the userstore key for the hdi support user
        resultKeeper = new BatchExecutionResult();
        // A fresh result keeper is set before the call so that the host/port lookup's result can
        // be read back from it below.
        executeCmdClazz(CmdClazzName.GET_CONNECT_HOSTS_AND_PORTS);

        String hostPortString = resultKeeper.getResult(GetConnectHostsAndPorts.CONNECT_HOSTS_AND_PORTS);

        // An empty host/port string leaves nothing to store in the key. With a writer set,
        // "false" is written before the exception is thrown.
        if (hostPortString.length() == 0) {
            LogFactory.writeLogEntry(getClass(), "Could not find hostPortString string. Stop execution!");
            if (null != resultFileWriter) {
                resultFileWriter.append("false");
            }
            throw new HdbException("Could not find hostPortString. Stop execution!");
        }

        HdbUserStore.Key key = null;
        if (source) {
            key = HdbUserStore.Key.HDI_SUPPORT;
        } else {
            key = HdbUserStore.Key.HDI_SUPPORT_TARGET;
        }
        LogFactory.writeLogEntry(getClass(), "Create userstore " + key.toString());

        // The create-userstore command reads the key name, the user name and the host/port string
        // from the map. DATABASE_SQL_USER_NAME is left set to the support user after this method
        // returns.
        CmdClazzParameterNameIF userstoreKeyName = CmdClazzParameterName.USERSTORE_KEY_NAME;
        CmdClazzParameterImpl userstoreKeyValue = new CmdClazzParameterImpl(key.toString());
        parameters.put(userstoreKeyName, userstoreKeyValue);

        parameters.put(CmdClazzParameterName.DATABASE_SQL_USER_NAME, new DatabaseSqlUserName(CONTAINER_SUPPORT_USER_NAME));
        parameters.put(CmdClazzParameterName.USERSTORE_ENV, new CmdClazzParameterImpl(hostPortString));

        executeCmdClazz(CmdClazzName.CREATE_USERSTORE);
    }

    /**
     * Swaps DATABASE_SQL_USER_NAME to the support user only for the shadow-user command, then puts
     * the previous entry back.
     */
    private void createSupportUser() {
        CmdClazzParameter sqlUserName = parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_NAME);

        parameters.put(CmdClazzParameterName.DATABASE_SQL_USER_NAME, new DatabaseSqlUserName(CONTAINER_SUPPORT_USER_NAME));
        executeCmdClazz(CmdClazzName.CREATE_DATABASE_SHADOW_USER);
        parameters.put(CmdClazzParameterName.DATABASE_SQL_USER_NAME, sqlUserName);
    }

    /**
     * Runs as the system user. An HdbException whose message contains [332] is logged as "user
     * doesn't exist" and ignored, so a repeated drop still goes on to delete the userstore key.
     * Any other HdbException propagates.
     */
    private void dropUser() {
        try {
            String dropSupportUser = "DROP USER " + CONTAINER_SUPPORT_USER_NAME + " CASCADE";
            connection.setConnectUser(systemUser);
            connection.executeSQLCommand(dropSupportUser);
        } catch (HdbException e) {
            if (e.getMessage().contains("[332]")) {
                LogFactory.writeLogEntry(HDICreateSupportUser.class, "User " + CONTAINER_SUPPORT_USER_NAME + " doesn't exist. Continue.");
            } else {
                throw e;
            }
        }
    }

    /**
     * Each entry of the array is put into the GRANT template and run as its own statement; the
     * array holds one entry, INIFILE ADMIN.
     */
    private void grantSupportUserPrivileges(final JdbcConnection connection) {
        final String[] privileges = new String[] { "INIFILE ADMIN" };
        final String grantPrivSql = "GRANT <PRIVILEGE> TO " + CONTAINER_SUPPORT_USER_NAME;

        for (final String privilege : privileges) {
            final String sql = grantPrivSql.replace("<PRIVILEGE>", privilege);
            connection.executeSQLCommandNoReslt(sql);
        }
    }

    /**
     * An exception for one container is caught so that the remaining containers are still tried;
     * the names that failed are logged together and returned.
     */
    private List<String> grantSupportUserAccess2Containers(final JdbcConnection connection, final List<String> containers, final String containerGroupName) {
        final List<String> failedContainers = new ArrayList<String>();

        for (final String container : containers) {
            try {
                grantSupportUserAccessToContainer(connection, container, containerGroupName);
            } catch (Exception e) {
                // remember the failed container and continue with the next one
                failedContainers.add(container);
            }
        }
        if (failedContainers.size() > 0) {
            LogFactory.writeLogEntry(HDICreateSupportUser.class, "Could not grant support access to HDI containers: " + failedContainers);
        }
        return failedContainers;
    }

    /**
     * Runs as the application user, with one call per privilege. For group G and container C1 the
     * first call is CALL "_SYS_DI#G".GRANT_CONTAINER_SUPPORT_PRIVILEGE('C1', 'SELECT', ...). A
     * negative first output parameter or any SQLException ends this container with an
     * HdbException, so the privileges after the failing one are not tried.
     */
    private void grantSupportUserAccessToContainer(final JdbcConnection connection, final String containerName, final String containerGroupName) {
        String grantContainerSupportSql = "CALL \"_SYS_DI#<CONTAINER_GROUP_NAME>\".GRANT_CONTAINER_SUPPORT_PRIVILEGE('<CONTAINER>', '<PRIVILEGE>', '"
                + CONTAINER_SUPPORT_USER_NAME
                + "', _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
        final String[] privileges = new String[] { "SELECT", "INSERT", "UPDATE", "DELETE" };
        // replace the facts for grant container support
        grantContainerSupportSql = grantContainerSupportSql.replace("<CONTAINER_GROUP_NAME>", escapeIdentifier(containerGroupName));
        grantContainerSupportSql = grantContainerSupportSql.replace("<CONTAINER>", escapeLiteral(containerName));
        connection.setConnectUser(databaseUser);

        try {
            for (final String privilege : privileges) {
                final String sql = grantContainerSupportSql.replace("<PRIVILEGE>", privilege);
                LogFactory.writeLogEntry(HDICreateSupportUser.class, "Run SQL command: " + sql);

                // The braces are JDBC call escape syntax; the finally block closes the statement
                // even when the return-code check throws.
                final CallableStatement cs = connection.getConnection().prepareCall("{" + sql + "}");
                try {
                    cs.registerOutParameter(1, Types.NVARCHAR);
                    cs.execute();
                    final int rc = cs.getInt(1);
                    if (rc < 0) {
                        LogFactory.writeLogEntry(getClass(), "Could not grant support user " + CONTAINER_SUPPORT_USER_NAME
                                + " privileges for HDI container " + containerName + " . rc=" + rc);
                        throw new HdbException("Could not grant support user " + CONTAINER_SUPPORT_USER_NAME + " privileges for HDI container " + containerName);
                    }
                } finally {
                    cs.close();
                }
            }
        } catch (SQLException e) {
            throw new HdbException("Could not grant support user " + CONTAINER_SUPPORT_USER_NAME + " privileges for HDI container " + containerName);
        }
    }

    /**
     * Options only ever clear a flag, so their order does not matter and DROP and TARGET can be
     * combined. Unknown options, or a null or empty array, leave both flags true.
     */
    private void findOptions() {
        // option DROP drops the support user, option TARGET uses the target userstore key
        final String[] options = parameters.getOptions();
        if ((null != options) && (options.length > 0)) {
            for (final String option : options) {
                if (option.equalsIgnoreCase("DROP")) {
                    create = false;
                } else if (option.equalsIgnoreCase("TARGET")) {
                    source = false;
                }
            }
        }
    }

    /**
     * Doubles single quotes for use inside a '...' literal, e.g. O'X becomes O''X.
     */
    private static String escapeLiteral(final String value) {
        return value.replace("'", "''");
    }

    /**
     * Doubles double quotes for use inside a "..." identifier, e.g. A"B becomes A""B.
     */
    private static String escapeIdentifier(final String value) {
        return value.replace("\"", "\"\"");
    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }
}
