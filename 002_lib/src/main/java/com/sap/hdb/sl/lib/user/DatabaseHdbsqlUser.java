/*
 * Represents an SQL user that runs statements through the hdbsql command-line client with a user
 * store key instead of JDBC. Its name is not supplied; it is read from the database while the
 * object is constructed, by running a query under that key.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.Hdbsql;
import com.sap.hdb.sl.lib.connection.sql.HdbsqlExecutable;
import com.sap.hdb.sl.lib.exceptions.HdbsqlException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.util.List;

public class DatabaseHdbsqlUser extends DatabaseSqlUser {
    
	private String key = null;
	private HdbsqlExecutable hdbsqlExec = null;
	
	public DatabaseHdbsqlUser(String key, HdbsqlExecutable hdbsqlExec) {
		this.key = key;
		this.hdbsqlExec = hdbsqlExec;
		this.useJdbc = false;
		// Runs inside the constructor, so building this object needs a reachable database and a
		// working hdbsql executable; an HdbsqlException is logged and rethrown out of the
		// constructor.
		findUserName();
	}

	private void findUserName() {

		//Get user name from hdbsql
		Hdbsql hdbsql = new Hdbsql(getHdbsqlExecutable(), getKey());
		List<String> resList = null;
		try {
			resList = hdbsql.execute("SELECT CURRENT_USER FROM DUMMY");
		}
		catch( HdbsqlException e ) {
			LogFactory.writeLogEntry(getClass() , e.getMessage());
			throw e;
		}

		// The first output row holds the value returned for CURRENT_USER.
		String userName = resList.get(0);
		DatabaseSqlUserName name = new DatabaseSqlUserName(userName);
		setName(name);
	}

	@Override
	public DatabaseSqlUserName getName() {
		return name;
	}

	public void setName(DatabaseSqlUserName name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public HdbsqlExecutable getHdbsqlExecutable() {
		return hdbsqlExec;
	}

	@Override
	public String toString() {
		return name.get();
	}

}
