package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * This class represents a HANA backup location.
 * 
 *
 */
public class DatabaseBackupLocation implements CmdClazzParameter {

	private String backupLocation;
	/**
	 * Null until setCmdClazzParameterName is called, because neither constructor sets it.
	 */
	private CmdClazzParameterNameIF parameterName;

	/**
	 * The constructor receives a backup location name.
	 * {@code name} must be not {@code null}.
	 * Trailing slashes ({@code /}) or backslashes ({@code \}) will be stripped
	 * from the backup location.
	 * 
	 * @param name
	 *            The backup location to be used.
	 * @throws NullPointerException
	 *             if the {@code name} is {@code null}.
	 */
	public DatabaseBackupLocation(String name) {
		// Trailing slashes are removed first, then trailing backslashes. "/backup//" becomes
		// "/backup" and "C:\bak\/" becomes "C:\bak", but "x\/\" becomes "x\/".
		backupLocation = name.replaceAll("/+$", "").replaceAll("\\\\+$", "");
		// A name made only of separators, such as "///", ends up empty and is mapped to "/".
		if(backupLocation.length() == 0) {
			backupLocation = "/";
		}
	}
	
	/**
	 * Throws if the map has no DATABASE_BACKUP_LOCATION entry to read a value from.
	 */
	public DatabaseBackupLocation(CmdClazzParameterMap parameters) {
		this(parameters.get(CmdClazzParameterName.DATABASE_BACKUP_LOCATION).getValue());
	}

	@Override
	public String getValue() {
		return backupLocation;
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
		return backupLocation;
	}

}
