/*
 * Manages a database role with role and user administration, catalog read, and execute rights on
 * the repository procedures that grant and revoke activated roles. Each operation sets a user on
 * the shared JdbcConnection before its SQL. exists, which most methods call, switches the
 * connection to the user it is given, so the user left on the connection is that of the last step.
 * If the grants fail during creation, the role is dropped and the error rethrown.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.HdbConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;

public class AbapAdminRole implements DatabaseUserRole {

   private DatabaseUserRoleName name;
   private String nameString;


   protected AbapAdminRole(DatabaseUserRoleName name) {
      this.name = name;
      this.nameString = name.toString();
   }


   @Override
   public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
      connection.setConnectUser(createUser);

      if (!exists(connection, createUser)) {
         connection.executeSQLCommandNoReslt("CREATE ROLE " + this.nameString);
      }

      // The grants run as grantUser, which may differ from the creating user. The two-argument
      // overload passes the same user for both.
      connection.setConnectUser(grantUser);

      try {
         connection.executeSQLCommandNoReslt("GRANT ROLE ADMIN, USER ADMIN, CATALOG READ TO " + this.nameString);
         connection.executeSQLCommandNoReslt("GRANT " + Privilege.EXECUTE.toString() + " ON \"_SYS_REPO\".\"GRANT_ACTIVATED_ROLE\" TO " + this.nameString);
         connection.executeSQLCommandNoReslt("GRANT " + Privilege.EXECUTE.toString() + " ON \"_SYS_REPO\".\"REVOKE_ACTIVATED_ROLE\" TO " + this.nameString);
      } catch (HdbException e) {
         // dropRole reconnects as createUser through exists, so the drop runs as the creating user
         // and not as grantUser.
         dropRole(connection, createUser);
         throw e;
      }
   }


   @Override
   public void createNewRole(JdbcConnection connection, DatabaseUser user) {
      createNewRole(connection, user, user);
   }


   @Override
   public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
      if (exists(connection, systemUser)) {
         connection.executeSQLCommand("DROP ROLE " + this.nameString);
      }
   }


   @Override
   public boolean exists(JdbcConnection connection, DatabaseUser user) {
      // Compares every role name in ROLES with this role's name, ignoring case. An empty result
      // gives false.
      List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES", connection, user);

      for (String resultString : result) {
         if (this.nameString.equalsIgnoreCase(resultString)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
      if (exists(connection, systemUser)) {
         HdbConnection slConnection = null;
         // SELECT on the schema named after the SQL user is granted as that SQL user. JDBC users
         // reuse the given connection. Other users get a new HdbsqlConnection, and the cast throws
         // ClassCastException unless the user is a DatabaseHdbsqlUser.
         if (sqlUser.useJdbc()) {
            slConnection = connection;
            slConnection.setConnectUser(sqlUser);
         } else {
            slConnection = new HdbsqlConnection();
            DatabaseHdbsqlUser hdbSqlUser = (DatabaseHdbsqlUser) sqlUser;
            slConnection.setConnectUser(hdbSqlUser);
         }
         slConnection.executeSQLCommand("GRANT " + Privilege.SELECT.toString() + " ON SCHEMA " + sqlUser.getName().get() + " TO " + this.nameString);
      } else {
         // Thrown when the role is missing, before the connection switches to the SQL user.
         throw new HdbException(this.nameString + " role does not exist. Cannot grant necessary SQL privileges.");
      }
   }


   @Override
   public DatabaseUserRoleName getName() {
      return this.name;
   }


   @Override
   public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
      // Granted as the system user, to the SQL user's name.
      connection.setConnectUser(systemUser);
      connection.executeSQLCommand("GRANT " + this.nameString + " TO " + sqlUser.getName().get());
   }

   /**
    * Leaves the connection set to the given user after the query.
    */
   private List<String> executeStatement(String statement, JdbcConnection connection, DatabaseUser user) {
      connection.setConnectUser(user);
      return connection.executeSQLCommand(statement);
   }

   @Override
   public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
      return new MissingPrivileges(this); // privileges of this role are not checked
   }

}
