/*
 * Carries a Windows domain name as both a command-class parameter and an installation parameter
 * mapped to HdbInstOption.DOMAIN.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class WindowsDomain implements CmdClazzParameter, InstallationParameter {

  private String domain = null;
  /**
   * Stays null until setCmdClazzParameterName is called.
   */
  private CmdClazzParameterNameIF parameterName = null;

  public WindowsDomain(String domain) {
    this.domain = domain;
  }

  @Override
  public HdbInstOption getHdbInstOption() {
    return HdbInstOption.DOMAIN;
  }

  @Override
  public String getValue() {
    return this.domain;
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
