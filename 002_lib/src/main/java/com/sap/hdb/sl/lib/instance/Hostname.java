/*
 * Wraps a host name taken from a string or from the DATABASE_HOSTNAME entry of a parameter map,
 * rejecting null or blank input and storing it trimmed. Equality and hashing treat a fully
 * qualified name and its first label as the same host, ignoring case, so a Hostname can be
 * compared with other Hostname objects or with plain strings. The command-line parameter name
 * stays null until setCmdClazzParameterName is called.
 */
package com.sap.hdb.sl.lib.instance;

import java.util.Locale;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class Hostname implements InstallationParameter, CmdClazzParameter {
  private String name = null;
  private CmdClazzParameterNameIF parameterName = null;

  public Hostname(final String name) {
    // Validation runs on the raw argument before trimming, so a null is rejected by validate with
    // HdbException instead of failing in trim(), and a string of only spaces is rejected too.
    validate(name);
    this.name = name.trim();
  }

  public Hostname(final CmdClazzParameterMap parameters) {
    this(parameters.get(CmdClazzParameterName.DATABASE_HOSTNAME).getValue());
  }

  public String get() {
    return name;
  }

  @Override
  public String getValue() {
    return name;
  }

  @Override
  public HdbInstOption getHdbInstOption() {
    return HdbInstOption.HOSTNAME;
  }

  @Override
  public String toString() {
    return this.name;
  }

  private void validate(final String hostName) {
    if (null == hostName || hostName.trim().length() == 0)
      throw new HdbException(hostName + " Hostname must not be null or empty");
  }

  @Override
  public CmdClazzParameterNameIF getCmdClazzParameterName() {
    return parameterName;
  }

  @Override
  public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
    parameterName = name;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashes only the lower-cased text before the first dot, the same part equals falls back to,
    // so "Host1.domain" and "host1" land in the same bucket.
    final String shortName = (name == null) ? null
        : (name.contains(".") ? name.substring(0, name.indexOf(".")) : name);
    result = prime * result + ((shortName == null) ? 0 : shortName.toLowerCase(Locale.ROOT).hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    boolean equals = false;

    if (o instanceof Hostname) {
      final String theirName = o.toString();
      // Whole names are compared first, ignoring case; if they differ, the text before the first
      // dot of each is compared, e.g. "host1.a.b" against "HOST1" becomes "host1" against "HOST1",
      // which is equal.
      if (name.equalsIgnoreCase(theirName))
        equals = true;
      else {
        String theirSubString = theirName;
        String mySubString = name;
        if (theirName.contains("."))
          theirSubString = theirName.substring(0, theirName.indexOf("."));
        if (name.contains("."))
          mySubString = name.substring(0, name.indexOf("."));

        if (mySubString.equalsIgnoreCase(theirSubString))
          equals = true;
      }
    } else if (o instanceof String) {
      // The string goes through the constructor, so it is trimmed, and a null or blank string
      // throws HdbException instead of giving false.
      final String theirName = new Hostname((String) o).get();
      if (name.equalsIgnoreCase(theirName))
        equals = true;
      else {
        String theirSubString = theirName;
        String mySubString = name;
        if (theirName.contains("."))
          theirSubString = theirName.substring(0, theirName.indexOf("."));
        if (name.contains("."))
          mySubString = name.substring(0, name.indexOf("."));

        if (mySubString.equalsIgnoreCase(theirSubString))
          equals = true;
      }
    } else
      equals = super.equals(o);

    return equals;
  }
}
