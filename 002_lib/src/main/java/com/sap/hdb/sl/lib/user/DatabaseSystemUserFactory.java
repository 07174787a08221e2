/*
 * Builds DatabaseSystemUser objects from command parameters or from a given password, choosing the
 * system-database variant when the target database is the system DB. The parameter path can also
 * reactivate a deactivated system user through the user admin before it returns.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.user.name.DatabaseSystemUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class DatabaseSystemUserFactory {

	private DatabaseSystemUserFactory() {
		//empty
	}
	
	public static DatabaseSystemUser getUser(CmdClazzParameterMap parameters) {
		 
		DatabaseSystemUser systemUser = null;
		
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_SYSTEM_USER_NAME)) {
			DatabaseSystemUserName userName = new DatabaseSystemUserName(parameters.get(CmdClazzParameterName.DATABASE_SYSTEM_USER_NAME).getValue());
			systemUser = new DatabaseSystemUser(userName);
		} else {
			// Without DATABASE_SYSTEM_USER_NAME, the user keeps the default name from the
			// no-argument DatabaseSystemUser constructor.
			systemUser = new DatabaseSystemUser();
		}
		
		//Reactivate admin user
		if ( parameters.containsKey(CmdClazzParameterName.DATABASE_USER_ADMIN_NAME) && parameters.containsKey(CmdClazzParameterName.DATABASE_USER_ADMIN_PASSWORD) ) {
			DatabaseUserAdmin adminUser = DatabaseUserAdmin.getInstance(parameters);
			
			//reactivate USER SYSTEM
			if (adminUser.isSystemUserDeactivated()) {
				adminUser.activate();
			}
		}

		// The password always comes from the parameters, whichever name branch was taken.
		DatabaseSystemUserPassword password = new DatabaseSystemUserPassword(parameters);
		systemUser.setPassword(password);

		return systemUser;
	}
	
	public static DatabaseSystemUser getUser() {
		return new DatabaseSystemUser();
	}
	
	public static DatabaseSystemUser getUser(DatabaseSystemUserPassword password) {
		DatabaseSystemUser system = new DatabaseSystemUser();
		system.setPassword(password);
		return system;
	}

	public static DatabaseSystemUser getUser(CmdClazzParameterMap parameters, Database database) {
				
		DatabaseSystemUser systemUser;

		if( database.isSystemDB() ) {
			systemUser = SystemDatabaseSystemUserFactory.getUser(parameters);
		}
		else {
			systemUser = getUser(parameters);
		}

		return systemUser;
	}
}
