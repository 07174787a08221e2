package com.sap.hdb.sl.lib.hdi;

/**
 * Keys of the HDI check results. They are the keys in BatchExecutionResult and the KEY part of
 * the "KEY=value" lines the HDI commands write.
 */
public class HDIConstants {

	public static final String HDI_ENABLED = "HDI_ENABLED";
	public static final String CONTAINER_GROUP_NAME = "CONTAINER_GROUP_NAME";
	public static final String CONTAINER_GROUP_SET_IN_HTA = "CONTAINER_GROUP_SET_IN_HTA";
	public static final String DISERVER_IS_ACTIVE = "DISERVER_IS_ACTIVE";
	public static final String SAP_BASIS = "SAP_BASIS";
	public static final String HTA_TABLE_EXISTS = "HTA_TABLE_EXISTS";

	private HDIConstants() {
		// constants only
	}
}
