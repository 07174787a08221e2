/*
 * Wraps a File as the installation path option for both install and uninstall commands, and
 * reports it as an absolute path string.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.HdbUninstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.UninstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;

public class InstallationPath implements InstallationParameter, CmdClazzParameter, UninstallationParameter {

  private File path = null;
  private CmdClazzParameterNameIF parameterName = null;

  public InstallationPath(final File path) {
    // The File is kept as given; it is made absolute only when read, against the working directory
    // at that moment.
    this.path = path;
  }

  public InstallationPath(final String path) {
    this(new File(path));
  }

  @Override
  public String toString() {
    return this.path.getAbsolutePath();
  }

  @Override
  public String getValue() {
    return path.getAbsolutePath();
  }

  @Override
  public HdbInstOption getHdbInstOption() {
    return HdbInstOption.PATH;
  }

  @Override
  public HdbUninstOption getHdbUninstOption() {
    return HdbUninstOption.PATH;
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
    result = prime * result + ((path == null) ? 0 : path.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object installationPath) {

    if (!(installationPath instanceof InstallationPath))
      return false;
    InstallationPath ip = (InstallationPath) installationPath;

    // File.equals compares the stored pathnames, not the absolute strings getValue returns, so a
    // relative File and an absolute File for the same location are not equal; case handling
    // follows the platform's File rules.
    return this.path == null ? ip.path == null : this.path.equals(ip.path);
  }

}
