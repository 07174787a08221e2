/*
 * Manages a read role whose only privilege is SELECT on the schema named after an SQL user.
 * Creation only adds the role if it is missing. addSqlPrivileges then grants SELECT as the SQL
 * user, over JDBC or a new hdbsql connection, and grantTo gives the role to that user as the
 * system user. checkPrivileges reports either the role itself as missing or, through
 * PrivilegesUtils, the SELECT object privilege it lacks. Each method sets a user on the shared
 * connection, and exists switches it as well.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.HdbConnection;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Privilege;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseHdbsqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.ArrayList;
import java.util.List;

public class AbapReadRole implements DatabaseUserRole {

   private DatabaseUserRoleName name;
   private String nameString;


   protected AbapReadRole(DatabaseUserRoleName name) {
      this.name = name;
      this.nameString = name.toString();
   }


   @Override
   public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
      // Only the role is created here, as createUser. Its SELECT grant comes later from
      // addSqlPrivileges.
      connection.setConnectUser(createUser);

      if (!exists(connection, createUser)) {
         connection.executeSQLCommandNoReslt("CREATE ROLE " + this.nameString);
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
   public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
      // Compares every ROLES row with this role's name, ignoring case. No match gives false.
      List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES", connection, systemUser);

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
         // JDBC users reuse the given connection. Other users get a new HdbsqlConnection, and the
         // cast throws ClassCastException unless the user is a DatabaseHdbsqlUser.
         if (sqlUser.useJdbc()) {
            slConnection = connection;
            slConnection.setConnectUser(sqlUser);
         } else {
            slConnection = new HdbsqlConnection();
            DatabaseHdbsqlUser hdbSqlUser = (DatabaseHdbsqlUser) sqlUser;
            slConnection.setConnectUser(hdbSqlUser);
         }
         // Runs as the SQL user, whose name is also the schema on which SELECT is granted.
         slConnection.executeSQLCommand("GRANT " + Privilege.SELECT.toString() + " ON SCHEMA " + sqlUser.getName().get() + " TO " + this.nameString);
      } else {
         throw new HdbException(this.nameString + " role does not exist. Cannot grant necessary SQL privileges.");
      }
   }


   @Override
   public DatabaseUserRoleName getName() {
      return this.name;
   }


   @Override
   public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
      connection.setConnectUser(systemUser);
      connection.executeSQLCommand("GRANT " + this.nameString + " TO " + sqlUser.getName().get());
   }

   private List<String> executeStatement(String statement, JdbcConnection connection, DatabaseUser systemUser) {
      connection.setConnectUser(systemUser);
      return connection.executeSQLCommand(statement);
   }

   @Override
   public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
      // A single expected privilege row: the SQL user's name, an empty field and SELECT. It goes
      // to PrivilegesUtils together with this role's name.
      String[][] objectPrivileges = { { sqlUser.getName().get(), "", "SELECT" }, };
      MissingPrivileges missingPriv = new MissingPrivileges(this);
      connection.setConnectUser(systemUser);
      // A missing role is reported on its own, and the object privilege check is skipped.
      if (!exists(connection, systemUser)) {
         LogFactory.writeLogEntry(this.getClass(), "Role " + this.getName() + " doesn't exist.");
         // report the role itself as missing
         ArrayList<String> missingRoles = new ArrayList<String>();
         missingRoles.add(this.nameString);
         missingPriv.addMissingRoles(missingRoles);
         return missingPriv;
      }
      // The entries that PrivilegesUtils reports are added to the result as missing object
      // privileges.
      ArrayList<String> missingObjectPrivileges = PrivilegesUtils.checkObjectPrivileges(connection, systemUser, sqlUser, objectPrivileges, this.nameString);

      missingPriv.addMissingObjectPrivileges(missingObjectPrivileges);
      return missingPriv;
   }

}
