/*
 * Reads the lines of a database trace file that contain a search string. getTraceEntries first
 * sets the system user on the connection. It then either takes the lines a fake connection
 * returns, or queries M_TRACEFILE_CONTENTS on the master host for chunks of the chosen file whose
 * content matches the string. Each chunk is split into lines, and only lines containing the string
 * are kept in a set.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains functions to interact with trace file entries.
 * 
 *
 */
public class DatabaseTraceFile {

    /**
     * Known trace files; toString gives the file name that is bound in the query.
     */
    public enum FileName {
        BACKUP_LOG("backup.log");
        
        private String fileName;
        
        private FileName(final String fileName) {
            this.fileName = fileName;
        }
        
        @Override
        public String toString() {
            return this.fileName;
        }
        
    }
    
    /**
     * Collects the trace file lines which contain the given search string
     * in a set
     * 
     * @param connection
     * @param systemUser
     * @param backupLog
     * @param searchString
     * @return
     */
    public Set<String> getTraceEntries(final JdbcConnection connection, final DatabaseSystemUser systemUser, final FileName backupLog, final String searchString) {
        Set<String> entries = new HashSet<>();
        List<String> resultStrings = new ArrayList<>();
      
        // Set before both branches, since the master host lookup and the query run as this user.
        connection.setConnectUser(systemUser);
        if ( connection.isFakeConnection()) {
            // fake connection: take the lines it returns
            for (String fakeLine: connection.executeSQLCommand("Fake")) {
                resultStrings.add(fakeLine);
            }
        } else {
            try (PreparedStatement stmt = connection.prepareSQLCommand("SELECT host, file_name, offset, content FROM PUBLIC.M_TRACEFILE_CONTENTS WHERE host = ? AND file_name = ? AND content like ?")) {
                // The master host is looked up with the same connection and user before the query
                // runs.
                stmt.setString(1, connection.getDatabase().getMasterHost(connection, systemUser));
                stmt.setString(2, backupLog.toString());
                // LIKE only selects chunks; the per-line contains check below decides which lines
                // are returned.
                stmt.setString(3, "%" + searchString + "%");
                stmt.execute();
                try (ResultSet result = stmt.getResultSet()) {
                    while ( result.next()) {
                        resultStrings.add(result.getString(4));
                    }
                }
            } catch (SQLException e) {
                throw new HdbException(e);
            }
        }
      
        for( String resultString :  resultStrings) {
            // A chunk can hold several lines: for content "a X\nb\nc X" and search X, the lines "a
            // X" and "c X" are kept.
            String[] lines = resultString.split("\n");
            for( String line: lines) {
                if ( line.contains(searchString)) {
                    // The set drops duplicate lines and keeps no order.
                    entries.add(line);
                }
            }
        }
        return entries;
    }
}
