package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * This class represents a HANA backup name.
 * 
 *
 */
public class DatabaseBackupName implements CmdClazzParameter {

	private String backupName;
	/**
	 * Null until setCmdClazzParameterName is called, because neither constructor sets it.
	 */
	private CmdClazzParameterNameIF parameterName;

	/**
	 * The constructor receives a backup name.
	 * 
	 * @param name The backup name to be used.
	 */
	public DatabaseBackupName(String name) {
		// Stored unchanged: no trimming and no null check, unlike DatabaseBackupLocation. A null
		// name comes back from getValue and toString.
		backupName = name;
	}
	
	public DatabaseBackupName(CmdClazzParameterMap parameters) {
		// Throws if the map has no DATABASE_BACKUP_NAME entry to read a value from.
		this(parameters.get(CmdClazzParameterName.DATABASE_BACKUP_NAME).getValue());
	}

	@Override
	public String getValue() {
		return backupName;
	}
	
	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.parameterName = name;
	}

	@Override
	public String toString() {
		return backupName;
	}

}
