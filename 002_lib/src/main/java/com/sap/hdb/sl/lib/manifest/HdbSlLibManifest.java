/*
 * Loads a jar manifest and answers case-insensitive lookups of attributes and named sections. The
 * no-argument constructor resolves this package's class resource URL through HdbManifestClazz,
 * cuts it at "!" and appends the manifest entry path, so it throws HdbException when classes are
 * not loaded from a jar; the other constructor takes a manifest already built. Attribute lookups
 * first merge the main attributes and every named section into one flat Attributes set, then scan
 * it. getAbsolutPathOfArchive uses the same resource URL to return the directory holding the jar.
 */
package com.sap.hdb.sl.lib.manifest;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Reads Manifest from the current jar file. <p>
 * When the Manifest is read in from Jar file, the Jar file must be provided Example:
 * 
 * jar:file:/path/to/com.sap.hdb.sl.lib.jar!/META-INF/MANIFEST.MF <p>
 * 
 * Attributes of the main section and of all named sections are searched. <p>
 *           
 * @brief Reads Manifest from the current jar file.
 */
public class HdbSlLibManifest implements HdbManifest {
	
/**
 * @brief Attribute entries
 */
	public static enum Attribute {
		/**
		 * Each constant's toString gives the manifest header name that
		 * getAttributeValue(Attribute) looks up.
		 */
		IMPLEMENTATION_TITLE,
		IMPLEMENATION_VENDOR_ID, 
		IMPLEMENTATION_VERSION, 
		CHANGELIST,
		RELEASE,
		API_VERSION;
		
		@Override
		public String toString() {
			String rString = "";
			
			switch (this) {
				// RELEASE maps to lowercase "release", but lookups ignore case, so a "Release"
				// header matches as well.
				case IMPLEMENTATION_TITLE:      		rString = "Implementation-Title";      		break; 
				case IMPLEMENATION_VENDOR_ID:     	rString = "Implementation-Vendor-Id";     break; 
				case IMPLEMENTATION_VERSION:     		rString = "Implementation-Version";     	break; 
				case CHANGELIST:     	    	      rString = "Changelist";		      					break; 
				case RELEASE:     	    	      		rString = "release";		      					break; 
				case API_VERSION:     	    	      rString = "API-Version";		      			break; 
				default:     	    	      				rString = this.toString();    							break; 
			}
			
			return rString;
		}
	}
	
/**
 * @brief Section entries
 */
	public static enum Section {
		/**
		 * toString gives the named-section key that doesSectionExist compares, ignoring case,
		 * against the manifest's entries.
		 */
		COM_SAP_HDB_SL_LIB,
		COM_SAP_HDB_COMMON_ACCESS_LIBRARY;
		
		@Override
		public String toString() {
			String rString = "";
			
			switch (this) {
				case COM_SAP_HDB_SL_LIB:      						rString = "com.sap.hdb.sl.lib";     				break; 
				case COM_SAP_HDB_COMMON_ACCESS_LIBRARY:     rString = "com.sap.hdb.common.access.library";  break; 
				default:     	    	      								rString = this.toString();    									break; 
			}
			
			return rString;
		}
	}
	
// get parent directory of current archive	
	public static File getAbsolutPathOfArchive() {
		// Example: "jar:file:/opt/lib/x.jar!/pkg/HdbManifestClazz.class" is cut to
		// "jar:file:/opt/lib/x.jar", loses the prefix to "/opt/lib/x.jar", and the parent
		// "/opt/lib" is returned.
		File dir = null;
		String fullString = new HdbManifestClazz().getAbsolutePathToThisClazz();
    int mark = fullString.indexOf("!");
    String path = "";
    // A class loaded from a directory gives a URL with no "!", so the method throws rather than
    // guessing a path.
    if (mark > 0) {
    	String jarPath = fullString.substring(0, mark);
    	path = jarPath;
    } else {
    	throw new HdbException(fullString + " Cannot create directory from path. Not in Jar file!");
    }
 		// Backslashes are turned into slashes before the prefix test so Windows-style separators
 		// take the same path.
 		path = path.replace("\\", "/");
 		String s = "jar:file:";
 		if (path.startsWith(s)) {
 			path = path.substring(s.length());
 			// For "/C:/dir/x.jar" the leading slash is dropped, giving "C:/dir/x.jar", which File
 			// accepts as a drive path.
 			if (path.matches("/[A-Za-z]:.*")) {
 				path = path.substring(1);
 			}
 		}
   	File f = new File(path);
    // getParentFile returns null when the path has no separator, which the else branch reports.
    dir = f.getParentFile();
    if (null != dir) {
    	// isDirectory is also false when the directory does not exist, so a missing parent throws
    	// as well.
    	if (dir.isDirectory()) {
    		// do nothing all is fine.
    	} else {
    		throw new HdbException(dir + " is not a directory! Fullpath from class was: " + fullString);
    	}
    } else {
     throw new HdbException(path + " cannot create File object from String!");
    }		
		return dir;
	}
	
	private Manifest manifest = null;
	
	public HdbSlLibManifest() {
		Manifest manifest = null;
		if (null != this.manifest) {
			// use current manifest
			manifest = this.manifest;
		} else {
			
			String pathToThisClass = new HdbManifestClazz().getAbsolutePathToThisClazz();
			int mark = pathToThisClass.indexOf("!");
			String pathToManifest = null;
			if (mark > 0) {
				// jar file found
				pathToManifest = pathToThisClass.substring(0, mark+1);
				pathToManifest = pathToManifest + "/META-INF/MANIFEST.MF";
			} else {
				throw new HdbException("Error: I am not part of a jar file. Cannot determine version since there is no Manifest!");
			}
			// try-with-resources closes the stream after parsing; URL and read errors are rethrown
			// as HdbException.
			try (InputStream in = new URL(pathToManifest).openStream()) {
				manifest = new Manifest(in);
			} catch (MalformedURLException e) {
				throw new HdbException(e);
			} catch (IOException e) {
				throw new HdbException(e);
			}
		}
		this.manifest = manifest;
	}

	
	/**
	 * The manifest is kept as given; a null manifest makes the later lookups fail when they
	 * dereference it.
	 */
	public HdbSlLibManifest(Manifest manifest) {
		this.manifest = manifest;
	}
	
	public Manifest get() throws Exception {
		return this.manifest;
	}
	
	public void getAttributeValues() {
	}
	
	/**
	 * True only when the merged lookup finds a non-null value for the name.
	 */
	public boolean doesAttributeExist(String attributeName) {
		boolean exist = false;
		if (null != getValue(attributeName)) {
			exist = true;
		}
		return exist;
	}
	
	public String getAttributeValue(Attribute attributeName) {
		return getAttributeValue(attributeName.toString());
	}
	
	/**
	 * Returns an empty string rather than null for a missing attribute; the merge and scan run
	 * twice, once to test and once to fetch.
	 */
	public String getAttributeValue(String attributeName) {
		String value = "";
		if (doesAttributeExist(attributeName)) {
			value = getValue(attributeName);
		}
		return value;
	}
	
	/**
	 * Compares the requested name, ignoring case, with each merged key and returns the first
	 * match, or null.
	 */
	private String getValue(String attributeName) {
		String value = null;
		Attributes allAttributes = getAllAttributes();
		for (Entry<Object, Object> attribute : allAttributes.entrySet()) {
   		// Manifest attribute maps hold Attributes.Name keys and String values, which these casts
   		// rely on.
   		Attributes.Name attributekey = (Attributes.Name) attribute.getKey();
   		String attributeValue = (String) attribute.getValue();
   		if (attributeName.equalsIgnoreCase(attributekey.toString())) {
   			value = attributeValue;
   			break;
   		}
		}
		return value;
	}
	
	/**
	 * Builds a fresh set on every call, so the manifest itself is not changed. Main attributes are
	 * added first, then each named section's; Attributes.Name compares case-insensitively, so a
	 * section value replaces a main value of the same name, e.g. main "Implementation-Version: 1"
	 * and one section with "2" yields "2".
	 */
	private Attributes getAllAttributes() {
		Attributes allAttributes = new Attributes();
		Attributes mainAttributes = manifest.getMainAttributes();
		for (Map.Entry<Object, Object> mainAttribute : mainAttributes.entrySet()) {
			allAttributes.put(mainAttribute.getKey(), mainAttribute.getValue());
		}
    Map<String, Attributes> entries = manifest.getEntries();
    Iterator<Entry<String, Attributes>> itEntries = entries.entrySet().iterator();
    while (itEntries.hasNext()) {
    	Entry<String, Attributes> e = itEntries.next();

      Attributes attributes = e.getValue();
      Set<Entry<Object, Object>> attributesEntries = attributes.entrySet();
      Iterator<Entry<Object, Object>> attributesIt = attributesEntries.iterator();
      while (attributesIt.hasNext()) {
    		Entry<Object, Object> attribute = attributesIt.next();
    		Attributes.Name attributeKey = (Attributes.Name) attribute.getKey();
    		String attributeValue = (String) attribute.getValue();
    		allAttributes.put(attributeKey, attributeValue);
      }
    }
		return allAttributes;
	}
	
	public boolean doesHdbSectionExist() {
		return doesSectionExist(Section.COM_SAP_HDB_SL_LIB);
	}
	
	/**
	 * Only named sections are searched; the main section never counts as a match.
	 */
	public boolean doesSectionExist(Section sectionName) {
		boolean exists = false;
    Map<String, Attributes> entries = manifest.getEntries();
    Iterator<Entry<String, Attributes>> itEntries = entries.entrySet().iterator();
    while (itEntries.hasNext()) {
    	Entry<String, Attributes> e = itEntries.next();
    	String name = e.getKey();
    	if (sectionName.toString().equalsIgnoreCase(name)) {
    		exists = true;
    		break;
    	}
    }
    return exists;
	}
}
