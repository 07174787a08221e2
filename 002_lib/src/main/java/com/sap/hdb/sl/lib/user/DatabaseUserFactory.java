package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class DatabaseUserFactory {
	
	private DatabaseUserFactory(){} 
	
	/**
	 * Creates a new DatabaseUser.<br>
	 * First check if it is a Database or System user - depending on that, create the user.
	 * 
	 * @param parameters the parameters
	 * @return the DatabaseUser-Object
	 */
	public static DatabaseUser getUser(CmdClazzParameterMap parameters){
		
		// Check order sets precedence: an SQL user name wins over both password keys, and
		// DATABASE_SYSTEM_USER_PASSWORD wins over SYSTEM_DATABASE_SYSTEM_USER_PASSWORD. With none
		// of these keys, an SQL user is still built.
		if( parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME) ){
			return DatabaseSqlUserFactory.getUser(parameters);
		}
		if( parameters.containsKey(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD)){
			return DatabaseSystemUserFactory.getUser(parameters);
		}
		if( parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD) ){
			return SystemDatabaseSystemUserFactory.getUser(parameters);
		}
		return DatabaseSqlUserFactory.getUser(parameters);
	}
}
