/*
 * Reads changelist, API version and release through any HdbManifest; with HdbSlLibManifest a
 * missing attribute comes back as an empty string.
 */
package com.sap.hdb.sl.lib.manifest;

/**
 * hdb_sl library version access
 */
public class HdbSlLibVersion {
	private HdbManifest hdbManifest = null;
	// Constructor
	public HdbSlLibVersion(HdbManifest hdbManifest) {
		this.hdbManifest = hdbManifest;
	}
	
	public String getChangelist () {
		return hdbManifest.getAttributeValue(HdbSlLibManifest.Attribute.CHANGELIST);
	}
	
	public String getApiVersion () {
		return hdbManifest.getAttributeValue(HdbSlLibManifest.Attribute.API_VERSION);
	}
	
	public String getRelease () {
		return hdbManifest.getAttributeValue(HdbSlLibManifest.Attribute.RELEASE);
	}
}
