/*
 * Builds DatabaseSqlUser objects from command parameters or from a given name and password. The
 * parameter path returns an hdbsql-backed user when a user store key is requested, and otherwise a
 * JDBC user with an optional password and certificate.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.HdbsqlExecutable;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;

public class DatabaseSqlUserFactory {

	private DatabaseSqlUserFactory() {
		//empty
	}

	public static DatabaseSqlUser getUser(CmdClazzParameterMap parameters) {
		
		//=== USERSTORE
		if (parameters.containsKey(CmdClazzParameterName.USE_HDBUSERSTORE_KEY)) {

			// DEFAULT is the key when USE_HDBUSERSTORE_KEY is present without USERSTORE_KEY_NAME;
			// with no client software path given, null is passed on.
			String keyValue = "DEFAULT";
			String clientPath = null;

			if (parameters.containsKey(CmdClazzParameterName.USERSTORE_KEY_NAME)) {
				keyValue = parameters.get(CmdClazzParameterName.USERSTORE_KEY_NAME).getValue();
			}
			if (parameters.containsKey(CmdClazzParameterName.CLIENT_SOFTWARE_PATH)) {
				clientPath = parameters.get(CmdClazzParameterName.CLIENT_SOFTWARE_PATH).getValue();
			}

			HdbsqlExecutable hdbsqlExec = new HdbsqlExecutable(clientPath);
			// Construction queries the database through hdbsql at once to learn the user name, so
			// it can fail here.
			return new DatabaseHdbsqlUser(keyValue, hdbsqlExec);
		}
		
		// Reached only without USE_HDBUSERSTORE_KEY; DATABASE_SQL_USER_NAME is then read without a
		// presence check.
		DatabaseSqlUserName userName = new DatabaseSqlUserName(parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_NAME).getValue());
		DatabaseSqlUser sqlUser = new DatabaseSqlUser(userName);
		
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD)) {
			DatabaseSqlUserPassword password = PasswordFactory.getDatabaseSqlUserPassword(parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD).getValue());		
			sqlUser.setPassword(password);
		}
		
		// A certificate file wins: the PEM string parameter is used only when no certificate file
		// is given.
		if (parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_X509_CERTIFICATE)) {
			sqlUser.setX509Certificate(new File(parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_X509_CERTIFICATE).getValue()));
		}
		else if (parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_X509_PEM_STRING)) {
			sqlUser.setX509Certificate(parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_X509_PEM_STRING).getValue());
		}
		
		return sqlUser;
	}
	
	public static DatabaseSqlUser getUser(DatabaseSqlUserName name) {
		return new DatabaseSqlUser(name);
	}
	
	public static DatabaseSqlUser getUser(DatabaseSqlUserName name, DatabaseSqlUserPassword password) {
		DatabaseSqlUser user = new DatabaseSqlUser(name);
		user.setPassword(password);
		return user;
	}
}
