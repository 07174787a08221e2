/*
 * Turns a role name into the matching role wrapper object. Each of the three overloads ends in the
 * DatabaseUserRoleName overload: one wraps a Role enum constant, the other reads the name from a
 * command parameter map. A switch on the enum picks the class, and a new instance is created on
 * every call, so callers never share one.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class DatabaseUserRoleFactory {
	
	/**
	 * Example: getNewRole(Role.USER) wraps the constant in a new DatabaseUserRoleName, then the
	 * switch below builds a UserRole with it.
	 */
	public static DatabaseUserRole getNewRole(DatabaseUserRoleName.Role role) {
		return getNewRole(new DatabaseUserRoleName(role));
	}
	
	public static DatabaseUserRole getNewRole(DatabaseUserRoleName roleName) {
		
		DatabaseUserRoleName.Role role = roleName.getRole();
		DatabaseUserRole databaseUserRole = null;
		
		// A null role here throws NullPointerException from the switch itself, before any case is
		// reached.
		switch (role) {
			case DBA_COCKPIT: 
				databaseUserRole = new DbaCockPitRole( roleName );
				break;
			case USER: 
				databaseUserRole =  new UserRole( roleName );
				break;
			case ABAP_ADMIN: 
				databaseUserRole =  new AbapAdminRole( roleName );
				break;
			case ABAP_DEV: 
				databaseUserRole =  new AbapDevRole( roleName );
				break;
			case ABAP_READ: 
				databaseUserRole =  new AbapReadRole( roleName );
				break;
			case ABAP_SYS_REPO: 
				databaseUserRole =  new AbapSysRepoRole( roleName );
				break;
			case AFL__SYS_AFL_LCAPPS_EXECUTE:
				databaseUserRole = new AflSysAflLcAppsExecuteRole( roleName );
				break;
			case AFL__SYS_AFL_ERPA_EXECUTE:
				databaseUserRole = new AflSysAflErpaExecute( roleName );
				break;
			case AFL__SYS_AFL_AFLBFL_EXECUTE:
				databaseUserRole = new AflSysAflAflbflExecute( roleName );
				break;
			case AFL__SYS_AFL_AFLPAL_EXECUTE:
				databaseUserRole = new AflSysAflAflpalExecute( roleName );
				break;
			case AFL__SYS_AFL_POSDM_AREA_EXECUTE:
				databaseUserRole = new AflSysAflPosdmAreaExecute( roleName );
				break;
			case AFL__SYS_AFL_SOP_AREA_EXECUTE:
				databaseUserRole = new AflSysAflSopAreaExecute( roleName );
				break;
			case AFL__SYS_AFL_UDFCORE_AREA_EXECUTE:
				databaseUserRole = new AflSysAflUdfcoreAreaExecute( roleName );
				break;
			case TABLE_REDISTRIBUTION:
				databaseUserRole = new TableRedistributionRole( roleName );
				break;
			// Every constant now in Role has its own case, so this is reached only if a constant
			// is added to the enum without a matching case.
			default: 
				throw new HdbException(roleName + " Not a valid roleName!");
		}
		return databaseUserRole;
	}

	/**
	 * Casts the DATABASE_USER_ROLE entry; an entry of another type throws ClassCastException, and
	 * a null entry fails with NullPointerException at roleName.getRole().
	 */
	public static DatabaseUserRole getNewRole(CmdClazzParameterMap parameters) {
		DatabaseUserRoleName roleName = (DatabaseUserRoleName) parameters.get(CmdClazzParameterName.DATABASE_USER_ROLE);
		return getNewRole(roleName);
	}
}
