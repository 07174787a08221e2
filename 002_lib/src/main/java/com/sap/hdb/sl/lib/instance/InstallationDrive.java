/*
 * Reduces a path to its upper-cased drive prefix, such as "C:", for use as an installation option.
 * It throws HdbException when the absolute form of the path has no drive part. The string
 * constructor goes through File, so both constructors apply the same check.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;
import java.util.Locale;

public class InstallationDrive implements InstallationParameter, CmdClazzParameter {
  private String drive = null;
  private CmdClazzParameterNameIF parameterName = null;

  public InstallationDrive(final File drive) {
    // The path is made absolute first, so a relative name is resolved against the current working
    // directory before the drive is cut out.
    this.drive = prepareDrive(drive.getAbsolutePath());
  }

  public InstallationDrive(final String drive) {
    this(new File(drive));
  }

  @Override
  public String getValue() {
    return this.drive;
  }

  @Override
  public String toString() {
    return this.drive;
  }

  @Override
  public HdbInstOption getHdbInstOption() {
    return HdbInstOption.DRIVE;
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
    result = prime * result + ((drive == null) ? 0 : drive.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object installationDrive) {
    boolean equals = false;
    if (installationDrive instanceof InstallationDrive) {
      final String thisPath = drive;
      final String theirPath = installationDrive.toString();
      if (thisPath.equalsIgnoreCase(theirPath))
        equals = true;
    } else super.equals(installationDrive);
    return equals;
  }

  private String prepareDrive(final String driveParam) {
    String preparedDrive = driveParam;
    if (!(preparedDrive.startsWith("/") || preparedDrive.startsWith("\\"))
        && preparedDrive.contains(":"))
      preparedDrive = preparedDrive.substring(0, 2).toUpperCase(Locale.ENGLISH);
    else {
      throw new HdbException(preparedDrive + " not a valid drive name!");
    }

    return preparedDrive;
  }


}
