package com.sap.hdb.core.manifest;

import com.sap.hdb.core.exceptions.HdbException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Provides access to the implementation details of HDB core build.
 * 
 * To print out the entries of the Manifest file use the command line tool located in HDB core under:<br>
 * com.sap.hdb.core.manifest.MainClass (after building the HDB core jar files)
 */
public class HdbCoreManifest implements HdbManifest {

  /***
   * Enumeration holding the values of Attributes in Manifest file
   * 
   */
  public static enum Attribute {
    IMPLEMENTATION_TITLE,
    IMPLEMENATION_VENDOR_ID,
    IMPLEMENTATION_VERSION,
    CHANGELIST,
    API_VERSION,
    RELEASE;

    /**
     * Returns the manifest attribute names. Lookups compare names case-insensitively, so "release"
     * also matches "Release".
     */
    public String toString() {
      String rString = "";
      switch(this) {
      case IMPLEMENTATION_TITLE:
        rString = "Implementation-Title";
        break;
      case IMPLEMENATION_VENDOR_ID:
        rString = "Implementation-Vendor-Id";
        break;
      case IMPLEMENTATION_VERSION:
        rString = "Implementation-Version";
        break;
      case CHANGELIST:
        rString = "Changelist";
        break;
      case API_VERSION:
        rString = "API-Version";
        break;
      case RELEASE:
        rString = "release";
        break;
      default:
        rString = super.toString();
        break;
      }
      return rString;
    }
  }

  /***
   * Enumeration holding the values of Section in Manifest file
   * 
   */
  public static enum Section {
    COM_SAP_HDB_CORE;

    public String toString() {
      String rString = "";
      switch(this) {
      case COM_SAP_HDB_CORE:
        rString = "com.sap.hdb.core";
        break;
      default:
        rString = super.toString();
        break;
      }
      return rString;
    }
  }

  /**
   * Provides a File object which points to the directory of the HDB core jar file
   * @return directory containing the HDB jar file
   */
  public static File getAbsolutPathOfArchive() {
    File dir = null;
    String fullString = new HdbManifestClazz().getAbsolutePathToThisClazz();
    // Expects a URL like
    // "jar:file:/D:/dir/com.sap.hdb.core.jar!/com/sap/hdb/core/manifest/HdbManifestClazz.class".
    // The text before "!" minus "jar:file:" and the slash before a drive letter is
    // "D:/dir/com.sap.hdb.core.jar", and its parent "D:/dir" is returned.
    int mark = fullString.indexOf("!");
    String path = "";
    // No "!" means the class was not loaded from a jar. That case throws instead of returning
    // null.
    if(mark > 0) {
      String jarPath = fullString.substring(0, mark);
      path = jarPath;
      path = path.replace("\\", "/");

      // Need to remove the prefix e.g. jar:file:/D:/....../bin
      // Convert that into D:/....../bin
      String prefix = "jar:file:";
      if(path.startsWith(prefix)) {
        path = path.substring(prefix.length());
        if(path.matches("/[A-Za-z]:.*")) {
          path = path.substring(1);
        }
      }

      File file = new File(path);
      dir = file.getParentFile();
      // Never returns null: a missing parent or a parent that is not a directory throws
      // HdbException.
      if(null != dir) {
        if(dir.isDirectory()) {
          // Everything is correct
        } else {
          throw new HdbException(dir + " is not a directory! Fullpath from class was: " + fullString);
        }
      } else {
        throw new HdbException(path + " cannot create File object from String!");
      }

    } else {
      throw new HdbException(fullString + " Cannot create directory from path. Not in Jar file!");
    }

    return dir;
  }

  private Manifest manifest = null;

  /**
   * Create a new instance of <code>HdbCoreManifest</code>.<br>
   * Make sure the Manifest is at the specified location inside the jar file:<br>
   * com.sap.hdb.core.jar:/META-INF/MANIFEST.MF
   * 
   */
  public HdbCoreManifest() {
    Manifest manifest = null;

    // Use an already loaded manifest
    if(null != this.manifest) {
      manifest = this.manifest;

      // Try to load Manifest from within Jar file
    } else {

      // Get path of jar file from Path of current class
      String pathToThisClass = new HdbManifestClazz().getAbsolutePathToThisClazz();
      int mark = pathToThisClass.indexOf("!");
      String pathToManifest = "";
      if(mark > 0) {
        // Keeping "!" gives "jar:file:...jar!/META-INF/MANIFEST.MF", which addresses the manifest
        // inside the same jar this class came from. URL and I/O errors are rethrown as
        // HdbException.
        pathToManifest = pathToThisClass.substring(0, mark + 1); // Keep mark in Path
        pathToManifest = pathToManifest + "/META-INF/MANIFEST.MF";
        try {
          InputStream in = new URL(pathToManifest).openStream();
          try {
            manifest = new Manifest(in);
          } finally {
            in.close();
          }
        } catch(MalformedURLException e) {
          throw new HdbException(e);
        } catch(IOException e) {
          throw new HdbException(e);
        }
      } else {
        throw new HdbException(
            "Error: I am not part of a jar file. Cannot determine version since there is no Manifest!");
      }
    }
    this.manifest = manifest;
  }

  /**
   * Instantiates a new HdbCoreManifest instance.
   * 
   * @param manifest Manifest object
   */
  public HdbCoreManifest(Manifest manifest) {
    // Stores the reference as given. With null, every lookup fails with NullPointerException in
    // getAllAttributes.
    this.manifest = manifest;
  }

  public Manifest get() throws Exception {
    return this.manifest;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.core.manifest.HdbManifest#getAttributeValues()
   */
  public void getAttributeValues() {
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.core.manifest.HdbManifest#doesAttributeExist(java.lang.String)
   */
  public boolean doesAttributeExist(String attributeName) {
    // True if the name is found in the main section or in any named section.
    boolean exist = false;
    if(null != this.getValue(attributeName)) {
      exist = true;
    }
    return exist;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.core.manifest.HdbManifest#getAttributeValue(com.sap.hdb.core.manifest.HdbCoreManifest.Attribute)
   */
  public String getAttributeValue(Attribute attributeName) {
    return getAttributeValue(attributeName.toString());
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.core.manifest.HdbManifest#getAttributeValue(java.lang.String)
   */
  public String getAttributeValue(String attributeName) {
    // Returns "" rather than null for a missing attribute, so callers can concatenate the result
    // directly.
    String value = "";
    if(doesAttributeExist(attributeName)) {
      value = getValue(attributeName);
    }
    return value;
  }

  /**
   * Search the attribute with the specified name and returns the value.
   * 
   * @param attributeName name of attribute which should be returned
   * @return value of attribute
   */
  private String getValue(String attributeName) {
    // Case-insensitive match on the merged attributes. Returns null when the name is absent.
    String value = null;

    Attributes allAttributes = getAllAttributes();
    for(Map.Entry<Object, Object> attribute : allAttributes.entrySet()) {
      // Manifest parsing stores Attributes.Name keys and String values, which these casts rely on.
      Attributes.Name attributekey = (Attributes.Name) attribute.getKey();
      String attributeValue = (String) attribute.getValue();
      if(attributeName.equalsIgnoreCase(attributekey.toString())) {
        // Attribute found
        value = attributeValue;
        break;
      }
    }

    return value;
  }

  /**
   * Merges all attributes from main attributes and attributes from any section in Manifest into single <code>Attributes</code> object.
   * 
   * @return merged attributes
   */
  private Attributes getAllAttributes() {
    // Main attributes go in first, then those of every named section. A name found in several
    // places keeps the value put last, and section names are lost.
    Attributes allAttributes = new Attributes();

    // Collect attributes from main section
    Attributes mainAttributes = manifest.getMainAttributes();
    for(Map.Entry<Object, Object> mainAttribute : mainAttributes.entrySet()) {
      allAttributes.put(mainAttribute.getKey(), mainAttribute.getValue());
    }

    // Collect attributes from all sections
    Map<String, Attributes> entries = manifest.getEntries();
    for(Map.Entry<String, Attributes> e : entries.entrySet()) {
      String key = e.getKey();
      Attributes attributes = e.getValue();
      for(Map.Entry<Object, Object> attribute : attributes.entrySet()) {
        Attributes.Name attributeKey = (Attributes.Name) attribute.getKey();
        String attributeValue = (String) attribute.getValue();
        allAttributes.put(attributeKey, attributeValue);
      }
    }
    return allAttributes;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.hdb.core.manifest.HdbManifest#doesHdbSectionExist()
   */
  public boolean doesHdbSectionExist() {
    boolean exists = false;
    Map<String, Attributes> entries = manifest.getEntries();
    for(Map.Entry<String, Attributes> e : entries.entrySet()) {
      String sectionName = e.getKey();
      // Case-insensitive comparison. The loop does not stop at the first hit, but the result is
      // the same.
      if(Section.COM_SAP_HDB_CORE.toString().equalsIgnoreCase(sectionName)) {
        exists = true;
      }
    }
    return exists;
  }

}
