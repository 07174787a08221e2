/*
 * Groups the instances installed under one SID and installation path, keeping at most one instance
 * per type in a map.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.util.HashMap;

public class InstanceGroup {

  public enum Description {
    OTHERS, NEWDB_ALONE, NEWDB_AND_OTHERS, HDB_ALONE, HDB_AND_OTHERS
  }

  private InstallationPath installationPath = null;
  private Sid sid = null;
  private Description description = null;
  private HashMap<Instance.Type, Instance> instances = new HashMap<>();

  public InstanceGroup(final Sid sid, final InstallationPath installationPath, final Description description) {
    this.sid = sid;
    this.installationPath = installationPath;
    this.description = description;
  }

  public Sid getSid() {
    return sid;
  }

  public Description getDescription() {
    return description;
  }

  public void addInstance(final Instance instance) {
    // Keyed by type, so adding a second instance of the same type replaces the first one.
    instances.put(instance.getType(), instance);
  }

  public InstallationPath getInstallationPath() {
    return installationPath;
  }

  public boolean containsInstance(final Instance.Type type) {
    boolean exists = false;
    if (instances.containsKey(type)) {
      exists = true;
    }
    return exists;
  }

  public Instance getInstance(final Instance.Type type) {
    Instance instance = null;
    // Asking for a type that was never added throws HdbException naming the SID and path; use
    // containsInstance first when the type may be absent.
    if (instances.containsKey(type)) {
      instance = instances.get(type);
    } else {
      throw new HdbException(type.toString() + " No such type in Group " + sid + " in path " + installationPath);
    }
    return instance;
  }

}
