/*
 * Stores a command-line value parsed as a long and returns it either as a number or as canonical
 * decimal text.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class IntegerParameter implements CmdClazzParameter {

  private final long parameter;
  private CmdClazzParameterNameIF cmdClassParameterName;

  public IntegerParameter(final String parameter) {
    // Long.parseLong throws NumberFormatException on null, blank or padded text; "+007" is
    // accepted and is later reported as "7".
    this.parameter = Long.parseLong(parameter);
  }

  @Override
  public String getValue() {
    return String.valueOf(parameter);
  }

  public long getIntegerValue() {
    return this.parameter;
  }

  @Override
  public CmdClazzParameterNameIF getCmdClazzParameterName() {
    return cmdClassParameterName;
  }

  @Override
  public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
    cmdClassParameterName = name;
  }

}
