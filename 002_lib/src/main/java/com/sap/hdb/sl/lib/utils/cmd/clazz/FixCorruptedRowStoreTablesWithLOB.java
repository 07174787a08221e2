package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every LOB value of each non-empty row-store table in the schema named after the SQL user.
 * Any table where a read fails is converted to column store and back to row store.
 */
public class FixCorruptedRowStoreTablesWithLOB implements CmdClazz {
	
	private ResultFileWriter resultFileWriter;
	
	private Database database = null;
	private DatabaseSystemUser systemUser = null;
	private DatabaseSqlUser sqlUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;

	protected FixCorruptedRowStoreTablesWithLOB() {
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		database = InstanceFactory.getDatabaseInstance(parameters);
		sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		@SuppressWarnings("unused")
		DatabaseSqlUser sqlUserSysRepo = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));		
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
	}

	@Override
	public void execute() {
		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		// Queries run as the SQL user, whose name is also used as the schema name in every
		// statement.
		connection.setConnectUser(sqlUser);	
		
		try {
            Connection connection = this.connection.getConnection();        
            Statement stmt = connection.createStatement();
            // Tables with RECORD_COUNT 0 are skipped, since they have no values to read.
            String sqlStmt = "SELECT TABLE_NAME FROM SYS.M_RS_TABLES " + 
            				 " where SCHEMA_NAME = ?" + 
            				 " AND  RECORD_COUNT > 0 "; 
            PreparedStatement tableStmt = connection.prepareStatement(sqlStmt);
            tableStmt.setString(1, sqlUser.getName().get());
            ResultSet resultSet = tableStmt.executeQuery();  
 
            List<String> TabList = new ArrayList<String>();
            List<String> ColumnList = new ArrayList<String>();
            List<String> CorruptTables = new ArrayList<String>();
      
            while (resultSet.next() ) {
    			String Tabelle = resultSet.getString(1);
    			TabList.add(Tabelle);
            } 
                        
            for( int i=0; i<TabList.size(); i++)
            {   
            	String Table = TabList.get(i);
            	String LobChk =  "SELECT COLUMN_NAME FROM SYS.TABLE_COLUMNS " +
            					" WHERE SCHEMA_NAME = ?" +
            					" AND TABLE_NAME = ?" + 
            					" AND CS_DATA_TYPE_NAME = 'LOB'";
            	PreparedStatement lobStmt = connection.prepareStatement(LobChk);
            	lobStmt.setString(1, sqlUser.getName().get());
            	lobStmt.setString(2, Table);
            	ResultSet Columns = lobStmt.executeQuery();
            	
            	// The column list is shared across tables, so it must be cleared for each table.
            	ColumnList.clear();
            	while (Columns.next()) {
        			String Column = Columns.getString(1);
        			ColumnList.add(Column);
            	}
            	
            	boolean already_here = false;
            	// Once a table is marked corrupt, its remaining columns are not scanned, so each
            	// table enters CorruptTables at most once.
            	for( int j=0; j<ColumnList.size() && ! already_here; j++)
                {   
            		// Names are double-quoted so that mixed-case identifiers match as stored.
            		sqlStmt = "SELECT " + "\"" + ColumnList.get(j) + "\" FROM \"" + Table + "\"";
            		ResultSet resultSetCheck = stmt.executeQuery(sqlStmt);
            	   	String lobValue = null;
            	   	
                    while (resultSetCheck.next() ) {
                    	// An SQLException while reading a value marks the table corrupt. An
                    	// OutOfMemoryError on one oversized value is skipped, and the scan goes on
                    	// with the next row.
                    	try {
                    	      lobValue = resultSetCheck.getString(1);
                    	} catch (OutOfMemoryError e) {
                			System.out.println("ignore OutOfMemoryError - record was too big for my heap size.");
                			continue;
                		}	catch (SQLException e1) {
                    		CorruptTables.add(Table);
                    		LogFactory.writeLogEntry(getClass(),"Corrupt data found in : " + Table.toString());
                    		already_here = true;
                    		break;
                    	}	
                    }                	
                }
            }
            
            // Each corrupt table is moved to column store and then back, so it ends up in row
            // store again. The order of the two ALTERs matters.
            for( int i=0; i<CorruptTables.size(); i++) {
            	String corruptTab = CorruptTables.get(i);
            	this.connection.executeSQLCommandNoReslt("ALTER TABLE " + "\"" + sqlUser.getName().get() + "\".\"" + corruptTab + "\" COLUMN");
            	this.connection.executeSQLCommandNoReslt("ALTER TABLE " + "\"" + sqlUser.getName().get() + "\".\"" + corruptTab + "\" ROW");
            	System.out.println("Corrupt data fixed for :" + corruptTab.toString());
            	LogFactory.writeLogEntry(getClass(),"Corrupt data fixed for : " + corruptTab.toString());
            }
		} catch (HdbException e) {
			// Error codes 334 and 3841 end the run without an error; any other code is rethrown.
			int errorCode = this.connection.getErrorCode();
			if (errorCode != 334 && errorCode != 3841) {
				throw e;
			} 
		} catch (ArrayIndexOutOfBoundsException e2) {
			throw e2;
		} catch (SQLException e3) {
			LogFactory.writeLogEntry(getClass(), "An error occurred while executing SQL statement (" + e3.getMessage() + ")");
			this.resultFileWriter.append(this.database.getHostname().get());
			throw new HdbException(e3);
		}
	}	

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
}
