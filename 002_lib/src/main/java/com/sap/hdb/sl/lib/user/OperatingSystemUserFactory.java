/*
 * Builds OperatingSystemUser objects, either from the OS_USER_NAME entry of a parameter map or
 * from a name and an optional password already in hand. The map variant never sets a password.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.OperatingSystemUserPassword;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class OperatingSystemUserFactory {
	
	public static OperatingSystemUser getUser(CmdClazzParameterMap parameters){
		// The result of parameters.get is dereferenced with no check, so this needs an
		// OS_USER_NAME entry in the map.
		OperatingSystemUserName osUserName = new OperatingSystemUserName( parameters.get(CmdClazzParameterName.OS_USER_NAME).getValue() );

		return new OperatingSystemUser(osUserName);
	}

	public static OperatingSystemUser getUser(OperatingSystemUserName name){
		return new OperatingSystemUser(name);
	}
	
	public static OperatingSystemUser getUser(OperatingSystemUserName name, OperatingSystemUserPassword password){
		return new OperatingSystemUser(name, password);
	}

}
