package com.sap.hdb.core.manifest;

/**
 * The only reason of this class is to provide a method which returns the absolute Path to this class.
 * 
 */
class HdbManifestClazz {

  /**
   * Provides the absolute path to this class.<br>
   * 
   * @return Absolute path to this class
   */
  public String getAbsolutePathToThisClazz() {
    Class cls = getClass();
    String className = cls.getSimpleName();
    String classFileName = className + ".class";
    // getResource with the simple name resolves within this class's package. From a jar, the URL
    // starts with "jar:" and contains "!", which HdbCoreManifest splits on.
    String pathToThisClass = cls.getResource(classFileName).toString();
    return pathToThisClass;
  }
}
