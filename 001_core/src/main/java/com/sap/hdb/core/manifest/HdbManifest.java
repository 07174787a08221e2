package com.sap.hdb.core.manifest;

import java.util.jar.Manifest;

/***
 * An instance of the <code>HdbManifest</code> class represents the contents of a Manifest file.<br>
 * An instance also provides methods for accessing the attributes.
 * 
 */
public interface HdbManifest {

  /**
   * Provides <code>Manifest</code> object which contains all attributes of the current Manifest.
   * 
   * @return Manifest object
   * @throws Exception
   */
  public abstract Manifest get() throws Exception;

  /**
   * Placeholder for listing all attributes; the core implementation does nothing.
   */
  public abstract void getAttributeValues();

  /**
   * Returns true in case the attribute with the provided name is found in the Manifest.
   * 
   * @param attributeName name of the attribute
   * @return true in case attribute is found in Manifest
   */
  public abstract boolean doesAttributeExist(String attributeName);

  /**
   * Returns value of specified Attribute.<br>
   * Attributes are specified in <code>HdbCoreManifest.Attribute</code>.
   * 
   * @param attributeName name of Attribute
   * @return value of attribute.<br>Empty string in case attribute is not found in Manifest
   */
  public abstract String getAttributeValue(HdbCoreManifest.Attribute attributeName);

  /**
   * Returns value of specified Attribute.<br>
   * Use <code>doesAttributeExist()</code> first in order to check if attribute is available.
   * 
   * @param attributeName name of Attribute
   * @return value of attribute.<br>Empty string in case attribute is not found in Manifest
   */
  public abstract String getAttributeValue(String attributeName);

  /**
   * Returns true in case the section 'com.sap.hdb.core' is found in the Manifest.
   * 
   * @return true in case the section 'com.sap.hdb.core' is found
   */
  public abstract boolean doesHdbSectionExist();

}
