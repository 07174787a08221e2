/*
 * Loads, by name, an enum class that implements CmdClazzParameterNameIF and exposes its static
 * valueOf and values through Method handles cached at construction. Loading, the interface check
 * and the enum check all happen in the constructor, and a failure in any of them ends in an
 * HdbException. A constructed instance therefore holds the class and both handles. has is built on
 * values.
 */
package com.sap.hdb.sl.lib.extension;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtCmdClazzParameterName {
  private Class<? extends CmdClazzParameterNameIF> cmdClazzParameterName = null;
  private Method valueOf = null;
  private Method values = null;

  public ExtCmdClazzParameterName(String cmdClazzParameterNameClass) {
    try {
      @SuppressWarnings("unchecked")
      Class<? extends CmdClazzParameterNameIF> tmpClazz = (Class<? extends CmdClazzParameterNameIF>) Class.forName(cmdClazzParameterNameClass);

      // getInterfaces lists only directly declared interfaces, so an enum that gets
      // CmdClazzParameterNameIF only through another interface is rejected.
      Class<?>[] interfaces = tmpClazz.getInterfaces();
      boolean found = false;
      for (Class<?> interfaze : interfaces) {
        if (interfaze.equals(CmdClazzParameterNameIF.class)) {
          found = true;
          break;
        }
      }

      if (!found)
        throw new HdbException(cmdClazzParameterNameClass + "; Extension does not implement Interface: " + CmdClazzParameterNameIF.class.getName() + " !");

      if (!tmpClazz.isEnum())
        throw new HdbException(cmdClazzParameterNameClass + "; Clazz must be of type enum!");

      this.cmdClazzParameterName = tmpClazz;

      this.valueOf = this.cmdClazzParameterName.getMethod("valueOf", String.class);
      this.values = this.cmdClazzParameterName.getMethod("values");
    } catch (ClassNotFoundException e) {
      throw new HdbException(e);
    } catch (NoSuchMethodException e) {
      throw new HdbException(e);
    } catch (SecurityException e) {
      throw new HdbException(e);
    }
  }

  /**
   * Tells whether a class is held; after a normal construction this is true.
   */
  public boolean exists() {
    boolean hasInstance = false;
    if (null != this.cmdClazzParameterName)
      hasInstance = true;
    return hasInstance;
  }

  public CmdClazzParameterNameIF valueOf(String key) {
    try {
      // A name with no matching constant makes the enum's valueOf throw. Reflection wraps that
      // error, and it surfaces here as HdbException.
      return (CmdClazzParameterNameIF) this.valueOf.invoke(this.cmdClazzParameterName, key);
    } catch (IllegalAccessException e) {
      throw new HdbException(e);
    } catch (IllegalArgumentException e) {
      throw new HdbException(e);
    } catch (InvocationTargetException e) {
      throw new HdbException(e);
    } catch (SecurityException e) {
      throw new HdbException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public CmdClazzParameterNameIF[] values() {
    try {
      return (CmdClazzParameterNameIF[]) this.values.invoke(this.cmdClazzParameterName);
    } catch (IllegalAccessException e) {
      throw new HdbException(e);
    } catch (IllegalArgumentException e) {
      throw new HdbException(e);
    } catch (InvocationTargetException e) {
      throw new HdbException(e);
    } catch (SecurityException e) {
      throw new HdbException(e);
    }
  }

  public boolean has(String key) {
    boolean has = false;
    for (CmdClazzParameterNameIF parameterName : values()) {
      if (parameterName.toString().equals(key)) {
        has = true;
      }
    }
    return has;
  }
}
