package com.sap.hdb.sl.lib.user.password;

/**
 * Result of SYS.IS_VALID_PASSWORD: error code 0 means the password is valid.
 */
class PasswordCheckResult {

   private final int errorCode;
   private final String message;


   PasswordCheckResult(int errorCode, String message) {
      this.errorCode = errorCode;
      this.message = message;
   }


   int getErrorCode() {
      return errorCode;
   }

}
