/*
 * Common contract for running SQL as a chosen database user, with or without returned result
 * lines, and reading the last error code.
 */
package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;

public interface HdbConnection {
	int getErrorCode();

	void setConnectUser(DatabaseUser user);

	void executeSQLCommandNoReslt(String statement);

	void executeSQLCommandsNoReslt(List<String> statementList);

	List<String> executeSQLCommand(String statement);
	
	List<String> executeSQLCommand(String statement, boolean allowExceptions);
}
