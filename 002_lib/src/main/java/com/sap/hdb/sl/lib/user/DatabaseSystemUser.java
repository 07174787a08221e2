/*
 * Models an administrative system user with its name and password. It can change its own password
 * over a JdbcConnection and check that its name is the one admin user the server version accepts.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.name.DatabaseSystemUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;

import java.util.List;
import java.util.Locale;

public class DatabaseSystemUser implements DatabaseUser {
 
	private final static String USER_ADMIN = "USER ADMIN";
	private DatabaseSystemUserName name = null;	
	private DatabaseSystemUserPassword password = null;
	
	/**
	 * Without an explicit name, the default from the no-argument DatabaseSystemUserName
	 * constructor applies.
	 */
	protected DatabaseSystemUser() {
		this.name = new DatabaseSystemUserName();
	}
	
	protected DatabaseSystemUser(DatabaseSystemUserName name) {
		this.name = name;
	}
	
	@Override
	public DatabaseSystemUserName getName() {
		return name;
	}
	
	public void setName(DatabaseSystemUserName name) {
		this.name = name;
	}
	
	@Override
	public DatabaseSystemUserPassword getPassword() {
		return password;
	}
	
	public void setPassword(DatabaseSystemUserPassword password) {
		this.password = password;
	}
	
	@Override
	public String toString() {
		return name.get();
	}
	
	/**
	 * Connects as this user, so the stored password has to be current; double quotes in the new
	 * value are doubled for the quoted PASSWORD literal, and the new value then replaces the
	 * stored one.
	 */
	public void alterPassword(JdbcConnection connection, DatabaseSystemUserPassword newPassword) {

		connection.setConnectUser(this);

		//Makes string store as sql argument for SQL["]
		String newPasswordWithoutSpecialChars = newPassword.getValue().replaceAll("\"", "\"\"");

		connection.executeSQLCommandNoReslt("ALTER USER " + quotedUserName() + " PASSWORD \"" + newPasswordWithoutSpecialChars + "\"");
		this.password = newPassword;
	}

	/**
	 * For example, system becomes "SYSTEM"; embedded double quotes are doubled.
	 */
	private String quotedUserName() {
		return "\"" + this.name.get().toUpperCase(Locale.ENGLISH).replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Throws HdbException unless the name, ignoring case, is DBADMIN on servers reported as HANA 4
	 * or newer, or SYSTEM on older ones; for example, system passes on an older server but fails
	 * on a newer one.
	 */
	public void adminUserOK(JdbcConnection connection) {
		if (connection.isHANA4orNewer()) {
			//USERNAME needs to be DBADMIN when SAP HANA 4 - SAP HANA Cloud Edition
			if (!"DBADMIN".equalsIgnoreCase(name.get())) {
				throw new HdbException("[INVALID_ADMIN_USER] Only DBADMIN can be used as an admin user on SAP HANA Cloud Edition version " + connection.getDbVersion() + ".");
			}
		} else {
			//USERNAME SYSTEM
			if (!"SYSTEM".equalsIgnoreCase(name.get())) {
				throw new HdbException("[INVALID_ADMIN_USER] Only SYSTEM can be used as an admin user on SAP HANA on Premise version " + connection.getDbVersion() + ".");
			}
		}
	}
	
	//check if the current user has the given system privilege
	private boolean hasSystemPrivilege(JdbcConnection connection, final String privilege) {
		String sql = "SELECT HASSYSTEMPRIVILEGE(CURRENT_USER, '" + privilege + "') FROM SYS.DUMMY";
		List<String> result = connection.executeSQLCommand(sql);
		
		if (! (result.get(0).equals("1")) ) {
			return false;
		}
		return true;
	
	}

}
