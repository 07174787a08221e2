/*
 * Validates a tenant SID on top of Sid and stores the normalized name in the inherited sid field
 * when it passes.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tenant SID of 3 to 40 characters, checked after upper-casing and trimming. An invalid name
 * throws HdbException; null or empty gives "" without validation, as in Sid.
 */
public class TenantSid extends Sid {

  private final int MIN_LENGTH = 3;
  private final int MAX_LENGTH = 40;

  public TenantSid(String name) {
    super(name, false);
    if (!this.sid.isEmpty()) {
      Result result = this.validate(name);
      if (!result.isValid()) {
        throw new HdbException(result.getMessage());
      }
    }
  }

  private Result validate(String nameParam) {
    Result res;
    // Length is checked after trimming, so " ab " counts as two characters and fails.
    String name = nameParam.toUpperCase(Locale.ENGLISH).trim();
    if (name.length() < MIN_LENGTH || name.length() > MAX_LENGTH) {
      res = new Result(false, name + " Tenant SID has to be " + MIN_LENGTH + " to " + MAX_LENGTH + " characters long!");
      return res;
    }
    // The upper-cased name must not equal any entry of the inherited RESERVED_KEYWORDS list.
    for (String s : RESERVED_KEYWORDS) {
      if (name.equals(s)) {
        res = new Result(false, name + " Tenant SID is not allowed!");
        return res;
      }
    }
    // Requires a letter, then 2 to 39 letters, digits or underscores, for 3 to 40 characters in
    // total: "DB1_X" passes, "1DB" fails.
    if (Pattern.matches("^[A-Z][A-Z0-9_]{2," + (MAX_LENGTH - 1) + "}", name)) {
      // Replaces the sid set by the superclass with the upper-cased, trimmed form.
      sid = name;
      res = new Result(true, "Sid is fine!");
    } else {
      res = new Result(false, name + " Tenant SID can only contain A-Z as first character and A-Z or 0-9 for the second and third character!");
    }
    return res;
  }
}
