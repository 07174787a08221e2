/*
 * Carries a component root path both as a command parameter and as an installation parameter
 * mapped to the COMPONENT_ROOT option. The path is stored as given, without validation, and the
 * parameter name stays null until set.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class HdbLcmComponentRoot implements CmdClazzParameter,
    InstallationParameter {
  /**
   * Package-private, so other classes in this package can read or replace the path directly.
   */
  String path = null;
  private CmdClazzParameterNameIF parameterName = null;

  public HdbLcmComponentRoot(String path) {
    this.path = path;
  }

  @Override
  public HdbInstOption getHdbInstOption() {
    return HdbInstOption.COMPONENT_ROOT;
  }

  @Override
  public String getValue() {
    return this.path;
  }

  @Override
  public CmdClazzParameterNameIF getCmdClazzParameterName() {
    return this.parameterName;
  }

  @Override
  public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
    this.parameterName = name;
  }

}
