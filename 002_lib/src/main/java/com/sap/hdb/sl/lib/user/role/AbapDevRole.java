/*
 * Manages a database role holding catalog read and development privileges plus the CONTENT_ADMIN
 * role. It covers creating, dropping, checking and granting the role. Each method sets a user on
 * the shared JdbcConnection before its SQL. exists switches the connection to the user passed in,
 * so the user left on the connection is that of the last step.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;

public class AbapDevRole implements DatabaseUserRole {

   private DatabaseUserRoleName name;
   private String nameString;


   protected AbapDevRole(DatabaseUserRoleName name) {
      this.name = name;
      this.nameString = name.toString();
   }


   @Override
   public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
      connection.setConnectUser(createUser);

      if (!this.exists(connection, createUser)) {
         connection.executeSQLCommandNoReslt("CREATE ROLE " + this.nameString);
      }

      // The grants run as grantUser. On failure the role is dropped as createUser, because exists
      // inside dropRole resets the connection user, and then the error is rethrown.
      connection.setConnectUser(grantUser);

      try {
         connection.executeSQLCommandNoReslt("GRANT CATALOG READ, DEVELOPMENT TO " + this.nameString);
         connection.executeSQLCommandNoReslt("GRANT CONTENT_ADMIN TO " + this.nameString);
      } catch (HdbException e) {
         this.dropRole(connection, createUser);
         throw e;
      }
   }


   @Override
   public void createNewRole(JdbcConnection connection, DatabaseUser user) {
      createNewRole(connection, user, user);
   }


   @Override
   public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
      if (this.exists(connection, systemUser)) {
         connection.executeSQLCommand("DROP ROLE " + this.nameString);
      }
   }


   @Override
   public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
      // Compares this role's name with every ROLES entry, ignoring case. No match gives false.
      List<String> result = this.executeStatement("SELECT ROLE_NAME FROM ROLES", connection, systemUser);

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
         // The grant always runs on the given JDBC connection as the SQL user, whose name is also
         // the schema on which SELECT is granted.
         connection.setConnectUser(sqlUser);
         connection.executeSQLCommand("GRANT " + Privilege.SELECT.toString() + " ON SCHEMA " + sqlUser.getName().get() + " TO " + this.nameString);
      } else {
         // Thrown when the role is missing, and nothing is granted.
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
   private List<String> executeStatement(String statement, JdbcConnection connection, DatabaseUser systemUser) {
      connection.setConnectUser(systemUser);
      return connection.executeSQLCommand(statement);
   }


   @Override
   public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
      return new MissingPrivileges(this); // privileges of this role are not checked
   }

}
