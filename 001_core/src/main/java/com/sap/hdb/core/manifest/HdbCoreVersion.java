package com.sap.hdb.core.manifest;

/**
 * This class provides methods to access the API version of the HDB core file
 * com.sap.hdb.core.jar
 * 
 */
public class HdbCoreVersion {

  private HdbManifest hdbManifest = null;

  public HdbCoreVersion(HdbManifest hdbManifest) {
    this.hdbManifest = hdbManifest;
  }

  /**
   * Returns Changelist ID
   * 
   * @return Changelist ID
   */
  public String getChangelist() {
    // With HdbCoreManifest, each getter returns "" for a missing attribute, so callers receive an
    // empty string and never null.
    return hdbManifest.getAttributeValue(HdbCoreManifest.Attribute.CHANGELIST);
  }

  /**
   * Returns version of API
   * 
   * @return API version
   */
  public String getApiVersion() {
    return hdbManifest.getAttributeValue(HdbCoreManifest.Attribute.API_VERSION);
  }

  /**
   * Returns Release build
   * 
   * @return release build
   */
  public String getRelease() {
    return hdbManifest.getAttributeValue(HdbCoreManifest.Attribute.RELEASE);
  }

}
