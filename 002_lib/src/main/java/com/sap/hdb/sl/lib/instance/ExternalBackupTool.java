/*
 * Holds the source SID and backup location read from command parameters; the only constructor sets
 * isUsed, so it is true for every instance.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;

public class ExternalBackupTool {
	private boolean isUsed = false;
	private Sid sourceSid;
	private File backintPath = null;
	
	/**
	 * Constructor
	 * @param parameters command parameters holding the source SID and the backup location
	 */
	public ExternalBackupTool(CmdClazzParameterMap parameters) {
		isUsed = true;
		sourceSid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SOURCE_SID).getValue());
		// The location is wrapped in a File with no check that it exists.
		backintPath = new File(parameters.get(CmdClazzParameterName.DATABASE_BACKUP_LOCATION).getValue());
	}
	
	public boolean isUsed() {
		return isUsed;
	}
	
	public Sid getSourceSid() {
		return sourceSid;
	}
	
	public File getBackintLocation() {
		return backintPath;
	}
}
