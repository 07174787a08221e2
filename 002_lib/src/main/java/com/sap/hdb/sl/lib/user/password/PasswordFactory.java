/*
 * Creates the password objects used by the installer, whether from plain strings, from command
 * parameters or generated at random, and appends every one to one static list. generatePassword
 * first reads the database's minimal password length and password layout through PasswordPolicy.
 * Both are cached in static fields, so only the first call queries them. It then builds a
 * candidate from the layout and pads it to the minimal length. The procedure SYS.IS_VALID_PASSWORD
 * checks each candidate, and the candidate is reshuffled until the database accepts it or the
 * retry limit runs out.
 */
package com.sap.hdb.sl.lib.user.password;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.PasswordPolicy;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

public class PasswordFactory {

   /**
    * Shared by every factory method. getPasswords hands out this same list, so a change made by
    * one caller is seen by all others.
    */
   private static ArrayList<Password> PASSWORDS = new ArrayList<Password>();


   public static ArrayList<Password> getPasswords() {
      return PASSWORDS;
   }


   public static DatabaseSqlUserPassword getDatabaseSqlUserPassword(String password) {
      DatabaseSqlUserPassword pwd = new DatabaseSqlUserPassword(password);
      PASSWORDS.add(pwd);
      return pwd;
   }

   /**
    * Cached policy values. Once a flag is set, later calls keep the length and layout read with
    * the first connection and user.
    */
   private static int passwordLength = 8;
   private static boolean passLengthRead = false;
   private static String passwordLayout = "";
   private static boolean passwordLayoutRead = false;
   /**
    * Needs an open connection on which SYS.IS_VALID_PASSWORD can be called. A failed call counts
    * as a rejection, so it leads to reshuffles and then to the exception.
    */
   public static DatabaseSqlUserPassword generatePassword(JdbcConnection connection, DatabaseSystemUser systemUser) {
      String password = "";
      int numTries = 0;
      //Try to generate a valid password with given layout and minimum length
      password = generatePasswordByPasswordLayout(connection, systemUser);
      // Make sure the generated password is valid for current system
      while (validatePasswordViaProc(connection,password).getErrorCode() != 0 && numTries < 20) {
         // Reshuffling keeps the same characters and length, so the minimal length still holds.
         // Only the order changes, so the layout positions no longer line up.
         password = shufflePassword(password);
         numTries ++;
      }
      if (numTries == 20) {
         throw new HdbException("Could not generate password that is not in the exclude list.");
      }
      DatabaseSqlUserPassword pwd = new DatabaseSqlUserPassword(password);
      PASSWORDS.add(pwd);
      return pwd;
   }
   /**
    * Generates a password with given layout and minimum length. Default length is 8.
    */
   private static String generatePasswordByPasswordLayout(JdbcConnection connection,
         DatabaseSystemUser systemUser) {

      //Use the larger of the tenant and system DB minimal password lengths
      if(passLengthRead == false){
         // Example: a tenant value of 10 and a system DB value of 12 give 12. When not connected
         // to the system DB, that value stays "0", so only the tenant value counts.
         // Integer.parseInt throws NumberFormatException if either value is not a number.
         int pass_length_set_in_db = 0;
         String tenantMinLength = PasswordPolicy.getParameterValue(connection,systemUser,"minimal_password_length");
         String systemDbMinLength = "0";
         if (connection.isConnectedToSystemDB()){
            systemDbMinLength = PasswordPolicy.getSystemDbParameterValue(connection, systemUser,"minimal_password_length");
         }
         pass_length_set_in_db = Math.max(Integer.parseInt(tenantMinLength),
               Integer.parseInt(systemDbMinLength));
         // Values of 8 or less keep the default, so the length never drops below 8.
         if (pass_length_set_in_db > 8){
            passwordLength = pass_length_set_in_db;
         }
         
         LogFactory.writeLogEntry(PasswordFactory.class, "Minimal used password length is: " + passwordLength);
         passLengthRead = true;
      }
      
      //Get password layout; the system DB value takes precedence when connected to it
      if(passwordLayoutRead == false){
         passwordLayout = PasswordPolicy.getParameterValue(connection, systemUser,"password_layout");
         if (connection.isConnectedToSystemDB()){
            // When connected to the system DB, its layout replaces the tenant layout read just
            // before.
            passwordLayout = PasswordPolicy.getSystemDbParameterValue(connection, systemUser,"password_layout");
         }
         LogFactory.writeLogEntry(PasswordFactory.class, "Used password layout is: " + passwordLayout);
         passwordLayoutRead = true;
      }
      
      Random rand = new SecureRandom();
      StringBuffer sb = new StringBuffer();
      String upperCase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
      String lowerCase = "abcdefghijklmnopqrstuvwxyz";
      String digits= "0123456789";
      String chr;
      String password;
      //Generate the password according to the layout string
      for (int i=0; i<passwordLayout.length(); i++){
         // Each layout character becomes a random character of the same class: an upper-case
         // letter for an upper-case letter, a lower-case letter for a lower-case one, and a digit
         // for a digit. Any other character becomes '_'. Example: layout "Aa1#" gives something
         // like "Qk7_".
         chr = passwordLayout.substring(i, i+1);
         if (upperCase.indexOf(chr) > -1){
            sb.append(upperCase.charAt(rand.nextInt(26)));
         }else if (lowerCase.indexOf(chr) > -1){
            sb.append(lowerCase.charAt(rand.nextInt(26)));
         }else if (digits.indexOf(chr) > -1){
            sb.append(digits.charAt(rand.nextInt(10)));
         }else{
            sb.append('_');
         }
      }
      // Pads up to passwordLength, choosing the class by absolute position j modulo 3. Example: a
      // 4-character layout with length 8 appends positions 4 to 7 as lower, digit, upper, lower. A
      // layout longer than passwordLength is kept whole. An empty layout gives upper, lower, digit
      // repeating from position 0.
      for (int j=sb.length(); j<passwordLength; j++){
         if (j % 3 == 0){
            sb.append(upperCase.charAt(rand.nextInt(26)));
         }else if (j % 3 == 1){
            sb.append(lowerCase.charAt(rand.nextInt(26)));
         }else{
            sb.append(digits.charAt(rand.nextInt(10)));
         }
      }
      password = sb.toString();
      return password;
   }

   /**
    * Repeatedly removes a random remaining character and appends it until none are left, which
    * gives a random permutation of the input. An empty string comes back empty.
    */
   private static String shufflePassword(String password) {
      StringBuffer sbPassword = new StringBuffer(password);
      StringBuffer sbShuffledPassword = new StringBuffer();
      Random rand = new SecureRandom();
      int index;
      char c;
      while(sbPassword.length() != 0){
         index = rand.nextInt(sbPassword.length());
         c = sbPassword.charAt(index);
         sbPassword.deleteCharAt(index);
         sbShuffledPassword.append(c);
      }
      return sbShuffledPassword.toString();
   }


   /**
    * Passes the password as input and reads an error code and a message from the two output
    * parameters. generatePassword treats code 0 as accepted.
    */
   private static PasswordCheckResult validatePasswordViaProc(JdbcConnection connection, String password) {
      CallableStatement cs = null;
      try {
         PasswordCheckResult result = null;
         cs = connection.getConnection().prepareCall("{call SYS.IS_VALID_PASSWORD(?, ?, ?)}");
         cs.setString(1, password);
         cs.registerOutParameter(2, java.sql.Types.INTEGER);
         cs.registerOutParameter(3, java.sql.Types.NVARCHAR);
         cs.execute();
         result = new PasswordCheckResult(cs.getInt(2), cs.getString(3));
         return result;
      } catch (SQLException e1) {
         // Any SQLException becomes code -1 with a fixed message, so callers see a rejection
         // instead of an exception.
         return new PasswordCheckResult(-1,
               "An exception occurred during the call of procedure SYS.IS_VALID_PASSWORD!");
      } finally {
         if (cs != null) {
            try {
               cs.close();
            } catch (SQLException e2) {
               // ignore close failure
            }
         }
      }
   }


   public static DatabaseSystemUserPassword getDatabaseSystemUserPassword(String password) {
      DatabaseSystemUserPassword pwd = new DatabaseSystemUserPassword(password);
      PASSWORDS.add(pwd);
      return pwd;
   }


   /**
    * Reads DATABASE_SYSTEM_USER_NEW_PASSWORD from the map. The entry must be present, because
    * getValue is called on it directly.
    */
   public static DatabaseSystemUserPassword getDatabaseSystemUserNewPassword(CmdClazzParameterMap parameters) {
      DatabaseSystemUserPassword pwd =
            new DatabaseSystemUserPassword(
                  parameters.get(CmdClazzParameterName.DATABASE_SYSTEM_USER_NEW_PASSWORD).getValue());
      PASSWORDS.add(pwd);
      return pwd;
   }


   public static OperatingSystemUserPassword getOperatingSystemUserPassword(String password) {
      OperatingSystemUserPassword pwd = new OperatingSystemUserPassword(password);
      PASSWORDS.add(pwd);
      return pwd;
   }


   public static DatabaseSqlUserPassword getDatabaseSqlUserPassword(CmdClazzParameterMap parameters) {
      DatabaseSqlUserPassword pwd = new DatabaseSqlUserPassword(parameters);
      PASSWORDS.add(pwd);
      return pwd;
   }


   public static SapHostAgentUserPassword getSapHostAgentUserPassword(String password) {
      SapHostAgentUserPassword pwd = new SapHostAgentUserPassword(password);
      PASSWORDS.add(pwd);
      return pwd;
   }


   /**
    * Records the password as a PasswordImpl and returns nothing.
    */
   public static void addGenericPassword(String password) {
      PASSWORDS.add(new PasswordImpl(password));
   }

}
