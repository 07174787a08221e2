/*
 * Creates the ABAP_READ and ABAP_SYS_REPO database roles through a short-lived helper SQL user,
 * and under some conditions drops ABAP_ADMIN and ABAP_DEV. execute relies on the fields that
 * setArguments fills from the parameter map: the database, the system user, the JDBC driver and
 * the map itself. execute opens a connection on first use, picks a TMPUSER name, creates that user
 * with a generated password and grants it ROLE ADMIN. It then creates the roles and, in a finally
 * block, drops the helper user once it exists.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;

public class CreateAbapDatabaseRoles implements CmdClazz {
    
    private Database database;
    private DatabaseSystemUser systemUser;
    private JdbcDriver jdbcDriver;
    private JdbcConnection connection;
    private CmdClazzParameterMap parameters;
    
    /*
     * ------------------------------------------------------ C O N S T R U C T O R S
     * ------------------------------------------------------
     */
    
    protected CreateAbapDatabaseRoles() {
    }
    
    /*
     * ------------------------------------------------------ M E T H O D S
     * ------------------------------------------------------
     */
    
    public void setArguments(CmdClazzParameterMap parameters) {
        // Each collaborator is derived from the same parameter map. The map itself is kept because
        // execute later checks it for the SQL user's name and password.
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
        this.parameters = parameters;
    }
    
    public void execute() {
        /* create connection if needed */
        if (null == connection) {
            // The connection is created only on the first call and reused by later calls on this
            // object.
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }
        // create temporary user
        DatabaseSqlUser tmpSqlUser = null;
        boolean tmpUserCreated = false;
        try {
            // Tries TMPUSER1 through TMPUSER19 and stops at the first name that does not exist
            // yet. For example, if TMPUSER1 and TMPUSER2 exist, TMPUSER3 is used.
            for (int i = 1; i < 20; i++) {
                DatabaseSqlUserName userName = new DatabaseSqlUserName("TMPUSER" + i);
                tmpSqlUser = DatabaseSqlUserFactory.getUser(userName);
                if (!tmpSqlUser.exists(connection, systemUser)) {
                    break;
                }
            }
            // For versions at or above the given string, the generated password is set on the user
            // before it is created. Older versions use createNewUserAlterPassword, which takes the
            // password as an argument instead.
            if (connection.isProductVersionEqualOrGreaterThan("1.00.110.00.1447753075")) {
                tmpSqlUser.setPassword(PasswordFactory.generatePassword(connection, systemUser));
                tmpSqlUser.createNewUser(connection, systemUser);
            } else {
                tmpSqlUser.createNewUserAlterPassword(connection, systemUser,
                                                      PasswordFactory.generatePassword(connection, systemUser));
            }
            // The flag is set only after creation succeeds, so if creation throws, the finally
            // block drops nothing.
            tmpUserCreated = true;
            
            // grants for tmp user
            connection.setConnectUser(systemUser);
            // The grant runs under the system user, which was set as the connect user just above.
            String tmpUserGrants = "GRANT ROLE ADMIN TO " + tmpSqlUser.toString();
            connection.executeSQLCommand(tmpUserGrants);
            
            /*
             * create the roles
             */
            // create role ABAP_READ
            DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.ABAP_READ);
            // Role creation receives both the helper user, which holds ROLE ADMIN, and the system
            // user.
            role.createNewRole(connection, tmpSqlUser, systemUser);
            
            // create role ABAP_SYS_REPO
            role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.ABAP_SYS_REPO);
            role.createNewRole(connection, tmpSqlUser, systemUser);
            
            /*
             * drop security relevant roles ABAP_ADMIN and ABAP_DEV for IBP (cloud) systems
             */
            if (parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD)
                && parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME)) {
                // ibpCloud stays false unless the release check passes, so below release 782 the
                // two roles are never dropped. At release 781, for example, isIBPCloudSystem is
                // not called at all.
                boolean ibpCloud = false;
                // This block runs only when both the SQL user's name and password were given,
                // because the release and system checks query as that user.
                DatabaseSqlUser sqlUser = DatabaseSqlUserFactory.getUser(parameters);
                int release = BasisUtils.checkRealCVERSBasisRelease(connection, sqlUser);
                // check for an IBP cloud system only from basis release 782 on
                if (release >= 782) {
                    ibpCloud = BasisUtils.isIBPCloudSystem(connection, sqlUser);
                }
                if (ibpCloud) {
                    // drop role ABAP_ADMIN
                    role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.ABAP_ADMIN);
                    // The drops use only the system user, not the helper user.
                    role.dropRole(connection, systemUser);
                    
                    // drop role ABAP_DEV
                    role = DatabaseUserRoleFactory.getNewRole(DatabaseUserRoleName.Role.ABAP_DEV);
                    role.dropRole(connection, systemUser);
                }
            }
        } finally {
            if (tmpUserCreated) {
                // This also runs when role creation or a check throws, so once the helper user has
                // been created it is removed even after a failure.
                tmpSqlUser.dropUser(connection, systemUser);
            }
        }
    }
    
    /**
     * The writer is ignored; this command writes nothing to a result file.
     */
    public void setResultFileWriter(ResultFileWriter writer) {
        /* not required */
    }
}
