/*
 * Chooses which kind of database user a command connects as from the parameters supplied, and
 * hands construction to the matching factory.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class DatabaseConnectUserFactory {

    public static DatabaseUser getConnectUser(CmdClazzParameterMap parameters) {

        DatabaseUser connectUser = null;

    	// With neither an SQL user name nor a user store key, a system user is built: a
    	// DATABASE_SID naming the system DB gives the system-DB variant, any other case the plain
    	// system user.
    	if (! parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME) && ! parameters.containsKey(CmdClazzParameterName.USERSTORE_KEY_NAME)) {
    		//SystemDB user
    		if ( parameters.containsKey(CmdClazzParameterName.DATABASE_SID) && new Sid(parameters).isSystemDB() ) {
    			connectUser = SystemDatabaseSystemUserFactory.getUser(parameters);
    		}
    		//system USER (DatabaseSystemUser)
    		else {
    			connectUser = DatabaseSystemUserFactory.getUser(parameters);
    		}
    	}
    	else {
    		//SQL USER (Database USER)
    		connectUser = DatabaseSqlUserFactory.getUser(parameters);
    	}

    	return connectUser;
    }
}
