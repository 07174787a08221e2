/*
 * Holds one Role enum constant and exposes its name as a command parameter value. It is built
 * either from the constant or from a string that is parsed without regard to case. get, getValue
 * and toString all return the constant's name, such as ABAP_ADMIN.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.util.Locale;

public class DatabaseUserRoleName implements CmdClazzParameter {
	
	public enum Role {
		USER,
		DBA_COCKPIT,
		ABAP_SYS_REPO,
		ABAP_ADMIN,
		ABAP_DEV,
		ABAP_READ,
		AFL__SYS_AFL_LCAPPS_EXECUTE,
		AFL__SYS_AFL_ERPA_EXECUTE,
		AFL__SYS_AFL_AFLBFL_EXECUTE,
		AFL__SYS_AFL_AFLPAL_EXECUTE,
		AFL__SYS_AFL_POSDM_AREA_EXECUTE,
		AFL__SYS_AFL_SOP_AREA_EXECUTE,
		AFL__SYS_AFL_UDFCORE_AREA_EXECUTE,
		TABLE_REDISTRIBUTION
	}
	
	/**
	 * Stays null until setCmdClazzParameterName is called; nothing else in this class sets it.
	 */
	private CmdClazzParameterNameIF clazzParameterName = null;
	
	private Role role = null;
	
	public DatabaseUserRoleName(Role userRole) {
		role = userRole;
	}
	
	/**
	 * "abap_admin" upper-cases to ABAP_ADMIN; Locale.ENGLISH keeps the upper-casing the same under
	 * any default locale. An unknown name is rethrown as HdbException, while a null string throws
	 * an uncaught NullPointerException.
	 */
	public DatabaseUserRoleName(String userRole) {
		try {
			role = Role.valueOf(userRole.toUpperCase(Locale.ENGLISH));
		} catch (java.lang.IllegalArgumentException e) {
			throw new HdbException(userRole + " No such Role! " + e.getMessage());
		}
	}
	
	public Role getRole() {
		return role;
	}
	
	public String get() {
		return role.toString();
	}
	
	@Override
	public String getValue() {
		return role.toString();
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return clazzParameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.clazzParameterName = name;
	}
	
	@Override
	public String toString() {
	    return getValue();
	}
}
