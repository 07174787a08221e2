/*
 * Wraps an enum class, named by a string, that implements CmdClazzNameIF, and reaches its static
 * valueOf and values methods by reflection. The constructor loads and checks the class and caches
 * both Method handles, and valueOf, values and has all use those handles. Any failure during
 * construction is rethrown as HdbException. has is built on values and compares each constant's
 * toString with the key.
 */
package com.sap.hdb.sl.lib.extension;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzNameIF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtCmdClazzName {
  private Class<? extends CmdClazzNameIF> cmdClazzName = null;
  private Method valueOf = null;
  private Method values = null;

  public ExtCmdClazzName(String cmdClazzNameClass) {
    try {
      @SuppressWarnings("unchecked")
      Class<? extends CmdClazzNameIF> tmpClazz = (Class<? extends CmdClazzNameIF>) Class.forName(cmdClazzNameClass);

      // Only interfaces declared directly on the class are checked, so one reached through a
      // superclass or a parent interface does not count.
      Class<?>[] interfaces = tmpClazz.getInterfaces();
      boolean found = false;
      for (Class<?> interfaze : interfaces) {
        if (interfaze.equals(CmdClazzNameIF.class)) {
          found = true;
          break;
        }
      }

      if (!found)
        throw new HdbException(cmdClazzNameClass + "; Extension does not implement Interface: " + CmdClazzNameIF.class.getName() + " !");

      if (!tmpClazz.isEnum())
        throw new HdbException(cmdClazzNameClass + "; Clazz must be of type enum!");

      this.cmdClazzName = tmpClazz;

      this.valueOf = this.cmdClazzName.getMethod("valueOf", String.class);
      this.values = this.cmdClazzName.getMethod("values");
    } catch (ClassNotFoundException e) {
      throw new HdbException(e);
    } catch (NoSuchMethodException e) {
      throw new HdbException(e);
    } catch (SecurityException e) {
      throw new HdbException(e);
    }
  }

  public boolean exists() {
    boolean hasInstance = false;
    if (null != this.cmdClazzName)
      hasInstance = true;
    return hasInstance;
  }

  public CmdClazzNameIF valueOf(String key) {
    try {
      // The target argument is ignored for a static method. An unknown key makes the enum's
      // valueOf throw; reflection wraps that in InvocationTargetException, which is rethrown as
      // HdbException.
      return (CmdClazzNameIF) this.valueOf.invoke(this.cmdClazzName, key);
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
  public CmdClazzNameIF[] values() {
    try {
      return (CmdClazzNameIF[]) this.values.invoke(this.cmdClazzName);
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
    // Scans all constants without stopping early. Matching is case-sensitive on toString, which
    // can differ from the constant name if the enum overrides it.
    for (CmdClazzNameIF clazzName : values()) {
      if (clazzName.toString().equals(key)) {
        has = true;
      }
    }
    return has;
  }
}
