/*
 * Holds an instance number in the range 0 to 99 as text, built from a string, an int or the
 * INSTANCE_NUMBER entry of a parameter map. Out-of-range, unparsable or null input throws
 * HdbException. Equality compares the stored text, and extra overloads compare with an Integer or
 * a String by converting them first.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class InstanceNumber implements InstallationParameter, CmdClazzParameter {
  private CmdClazzParameterNameIF parameterName = null;
  private String instanceNumber = null;

  public InstanceNumber(final String numberString) {
    if (numberString == null)
      throw new HdbException("Instance number is null");

    try {
      // The string is parsed only to check its range; the trimmed text itself is stored, so "7"
      // stays "7" while the int constructor would store "07", and the two are not equal.
      validateInteger(Integer.parseInt(numberString.trim()));
    } catch (NumberFormatException e) {
      throw new HdbException(numberString + " not a valid instance number!");
    }

    this.instanceNumber = numberString.trim();
  }

  public InstanceNumber(final int instanceNumber) {
    validateInteger(instanceNumber);
    // After validation the value is 0 to 99, so a one-digit value gets a leading zero, e.g. 5
    // becomes "05"; the second branch covers 10 to 99.
    if (instanceNumber > -1 && instanceNumber < 10)
      this.instanceNumber = "0" + String.valueOf(instanceNumber);
    else if (instanceNumber < 100)
      this.instanceNumber = String.valueOf(instanceNumber);
  }

  public InstanceNumber(final CmdClazzParameterMap parameters) {
    this(parameters.get(CmdClazzParameterName.INSTANCE_NUMBER).getValue());
  }

  public String get() {
    return this.instanceNumber;
  }

  @Override
  public String toString() {
    return this.instanceNumber;
  }

  @Override
  public String getValue() {
    return this.instanceNumber;
  }

  @Override
  public HdbInstOption getHdbInstOption() {
    return HdbInstOption.NUMBER;
  }

  /**
   * Shared range check for both constructors; -1 and 100 are the nearest values it rejects.
   */
  private void validateInteger(final int instanceNumberToValidate) {
    if (instanceNumberToValidate < 0) {
      throw new HdbException(instanceNumberToValidate + " instance number is negative!");
    }
    if (instanceNumberToValidate > 99) {
      throw new HdbException(instanceNumberToValidate + " instance number is too high!");
    }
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
  public boolean equals(final Object o) {
    if (!(o instanceof InstanceNumber)) {
      return false;
    }
    final InstanceNumber in = (InstanceNumber) o;
    return this.instanceNumber == null ? in.instanceNumber == null : this.instanceNumber.equals(in.instanceNumber);
  }

  /**
   * These are overloads, not overrides of Object.equals: they run only when the argument's static
   * type is Integer or String.
   */
  public boolean equals(final Integer i) {
    if (i == null) {
      return false;
    }
    final InstanceNumber in = new InstanceNumber(i.intValue());
    return this.instanceNumber == null ? in.instanceNumber == null : this.instanceNumber.equals(in.instanceNumber);
  }

  public boolean equals(final String s) {
    if (s == null) {
      return false;
    }
    // Invalid text makes the constructor throw HdbException instead of this method returning
    // false.
    final InstanceNumber in = new InstanceNumber(s);
    return this.instanceNumber == null ? in.instanceNumber == null : this.instanceNumber.equals(in.instanceNumber);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((instanceNumber == null) ? 0 : instanceNumber.hashCode());
    return result;
  }

}
