/*
 * Declares manifest lookups by attribute name or enum constant and by named section, used by
 * HdbSlLibVersion and MainClass through HdbSlLibManifest.
 */
package com.sap.hdb.sl.lib.manifest;

import java.util.jar.Manifest;

/**
 * @brief Reads Manifest from the current jar file.
 */
public interface HdbManifest {
	public Manifest get() throws Exception;
	public void getAttributeValues();
	public boolean doesAttributeExist(String attributeName);
	public String getAttributeValue(HdbSlLibManifest.Attribute attributeName);
	public String getAttributeValue(String attributeName);
	public boolean doesHdbSectionExist();
	public boolean doesSectionExist(HdbSlLibManifest.Section sectionName);
}
