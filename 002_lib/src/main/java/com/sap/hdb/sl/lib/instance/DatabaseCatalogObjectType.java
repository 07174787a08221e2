package com.sap.hdb.sl.lib.instance;

/**
 * The kind of catalog object reported by DatabaseCatalogObject.getType.
 */
public enum DatabaseCatalogObjectType {

	/** Indicates that the object is a table */
	TABLE,
	
	/** Indicates that the object is a synonym */
	SYNONYM,
	
	/** Indicates that the object is a view */
	VIEW;
	
}
