/*
 * Holds the procedure calls, status constants and store key shared by the enable and disable
 * commands. It also provides the two steps both commands run: executing a consistency-check
 * procedure and reading the collector status from its result, and deciding whether a database
 * version must be skipped. Callers compare the returned status case-insensitively against
 * INACTIVE, ACTIVE and IDLE.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.HdbVersion;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class 
TableConsistencyChecksHelper
{
	/**
	 * Key under which the collector status is kept in the in-memory store between the disable and
	 * enable commands.
	 */
	public static String COLLECTOR_GLOBAL_TABLE_CONSISTENCY = "[" + "Collector_Global_Table_Consistency" + "]";

	public static String SHOW_SCHEDULE_PROCEDURE = 
			"{CALL " 
			+ "CHECK_TABLE_CONSISTENCY('SHOW_SCHEDULE', "
			+ "NULL, "
			+ "NULL)"
			+ "}";
	
	public static String ENABLE_COLLECTOR_PROCEDURE = 
			"{CALL " 
			+ "CHECK_TABLE_CONSISTENCY('SET_COLLECTOR_SCHEDULE', "
			+ "'" + "STATUS" + "', "
			+ "'" + "ACTIVE" + "')"
			+ "}";
	
	public static String DISABLE_COLLECTOR_PROCEDURE = 
			"{CALL " 
			+ "CHECK_TABLE_CONSISTENCY('SET_COLLECTOR_SCHEDULE', "
			+ "'" + "STATUS" + "', "
			+ "'" + "INACTIVE" + "')"
			+ "}";

	public static String INACTIVE = "Inactive";
	public static String ACTIVE = "Active";
	public static String IDLE = "Idle";	
	

	/**
	 * Returns the STATUS column of the last result row whose NAME is COLLECTOR in any case. It
	 * returns the empty string when there is no such row or when one of the two logged error codes
	 * is raised. Any other SQLException is rethrown as HdbException.
	 */
	public static String executeProcedure(String procedure, JdbcConnection connection)
	{
		String status = "";

		// try-with-resources closes the statement, and the result set is fully read before that
		// happens.
		try (CallableStatement cs = connection.getConnection().prepareCall(procedure)) {
			cs.execute();
			
			ResultSet rs = cs.getResultSet();
		
			while (rs.next()) 
			{
				String name = rs.getString("NAME");				
				
				if (name.equalsIgnoreCase("COLLECTOR")) 
				{
					status = rs.getString("STATUS");
				}		
			}
		} 
		catch (SQLException e) 
		{
			if (e.getErrorCode() == 328) 
			{
				LogFactory.writeLogEntry(TableConsistencyChecksHelper.class, "received from database: " + e.getMessage() + " I give up.");
			}
			else if (e.getErrorCode() == 8)
			{
				LogFactory.writeLogEntry(TableConsistencyChecksHelper.class, "received from database: " + e.getMessage() + " I give up.");
			}
			else
			{
				throw new HdbException(e.getMessage());
			}
		} 
		
		return status;		
	}

	/**
	 * Returns true only for major version 1, revision 122, sub-revision 22. Every other version,
	 * including other sub-revisions of revision 122, runs normally.
	 */
	public static boolean 
	skipExecution(JdbcConnection connection, DatabaseUser user)
	{
		HdbVersion version = new HdbVersion(connection, user);
		
		if ( version.getMajorVersion() == 1 
		  && version.getRevision() == 122
		  && version.getSubRevision() == 22) 
		{
			LogFactory.writeLogEntry(TableConsistencyChecksHelper.class, "Skip disable/enable Collector_Global_Table_Consistency on HANA Version " + version.get());
			return true;
		}
		else
		{
			return false;
		}
	}

}
