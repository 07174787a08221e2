/*
 * Builds a DatabaseSystemUser with the no-argument constructor and sets only its password. The
 * password comes from the SYSTEM_DATABASE_SYSTEM_USER_PASSWORD entry, passed through
 * PasswordFactory.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class SystemDatabaseSystemUserFactory {
	
	private SystemDatabaseSystemUserFactory() {}
	
	public static DatabaseSystemUser getUser(CmdClazzParameterMap parameters){
		DatabaseSystemUser systemUser = new DatabaseSystemUser();
		
		// The entry is dereferenced with no null check, so the map needs this key.
		DatabaseSystemUserPassword password = PasswordFactory.getDatabaseSystemUserPassword( parameters.get(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD).getValue() );
		systemUser.setPassword(password);
		
		return systemUser;
	}

}
