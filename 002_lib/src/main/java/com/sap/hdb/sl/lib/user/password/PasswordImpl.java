/*
 * Holds a password string as given and counts it valid when it is neither null nor empty and
 * contains no blanks; a new PasswordCheck makes this check on every isValid call.
 */
package com.sap.hdb.sl.lib.user.password;

public class PasswordImpl implements Password {

   private String password = null;


   public PasswordImpl(String password) {
      this.password = password;
   }


   @Override
   public String get() {
      return password;
   }


   @Override
   public boolean isValid() {
      PasswordCheck check = new PasswordCheck();
      check.addRule(PasswordCheck.Rule.IS_NOT_NULL_OR_EMPTY);
      check.addRule(PasswordCheck.Rule.CONTAINS_NO_BLANKS);
      return check.isValid(password);
   }


   @Override
   public String getRuleDescription() {
      return ("Password must meet requirements of operating system user!");
   }
}
