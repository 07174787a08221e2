/*
 * Decides whether the SQL user was created before the most recent successful data recovery
 * recorded in the backup log, and reports this as "database content is based on a restore".
 * setArguments builds the database, system user, SQL user and JDBC driver. execute reads the
 * user's creation date, collects the backup log entries that mark a finished recovery, parses each
 * entry's timestamp and compares the creation date with the latest one. Three lines go to the
 * result file writer: the verdict, the restore line and the user line. setResultFileWriter must be
 * called before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseTraceFile;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

public class IsDatabaseContentBasedOnRestore implements CmdClazz {

    private ResultFileWriter resultFileWriter;
    private JdbcDriver jdbcDriver = null;
    private DatabaseSqlUser sqlUser = null;
    private DatabaseSystemUser systemUser = null; 
    private Database database = null;
    
    /**
     * Connection used for reading the backup log; one set through setJdbcConnection wins,
     * otherwise the connection created in execute is used.
     */
    private JdbcConnection testConnection = null;

    protected IsDatabaseContentBasedOnRestore() {
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.systemUser = DatabaseSystemUserFactory.getUser(parameters);                
        this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
    }

    public void execute() {
        // User existence and creation date are always read over this new connection, not over
        // testConnection.
        JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        if (null == this.testConnection) {
            this.testConnection = connection;
        }
        
        // These defaults cover a missing user or no parsable restore entry, both of which give
        // false.
        String resultLine = "false";
        String restoreResultLine = "Latest restore time: No restore found.";
        String userResultLine = "Create time of user " + sqlUser.getName().get() + ": User does not exist!";
        
        // check if user exists
        if (sqlUser.exists(connection, systemUser)) {            
            // get create time
            Date createDateUser = sqlUser.getCreateDate(connection, systemUser);            
            userResultLine="Create time of user " + sqlUser.getName().get() + ": " + createDateUser;
            
            DatabaseTraceFile backupLog = new DatabaseTraceFile();
            // Only entries containing the finished-recovery text are returned, as a Set whose
            // iteration order the loop does not rely on.
            Set<String> entries = backupLog.getTraceEntries(this.testConnection, systemUser, DatabaseTraceFile.FileName.BACKUP_LOG, "RECOVERY RECOVER DATA finished successfully");
            
            // get date of last restore finished successfully
            if (entries.size() > 0) {

                Date latestRestoreDate = null;
                
                for (String entry : entries) {
                    // Takes the part before the first '+' and splits date from time at 'T'. An
                    // entry shaped like yyyy-MM-ddTHH:mm:ss+offset yields three date fields and
                    // three time fields; other shapes are skipped.
                    String timeStamp = entry.split("\\+")[0].trim();
                    String[] dateTime = timeStamp.split("T");
                    
                    if(dateTime.length == 2){
                        String date = dateTime[0];
                        String[] yearMonthDay = date.split("-");
                        
                        String time = dateTime[1];
                        String[] hourMinuteSecond = time.split(":");

                        if( yearMonthDay.length == 3 && hourMinuteSecond.length == 3 ) {
                            GregorianCalendar restoreDate = getRestoreDate(yearMonthDay,
                                    hourMinuteSecond);
                            if(null != restoreDate) {                                                
                                // Keeps the maximum over all parsed entries, so the order of the
                                // set does not change the outcome.
                                if ( (null == latestRestoreDate) || (latestRestoreDate.compareTo(restoreDate.getTime())<0) ) {
                                    latestRestoreDate = restoreDate.getTime();
                                }
                                // Both lines are recomputed after every parsed entry, so after the
                                // loop they reflect the latest restore date.
                                restoreResultLine = "Latest restore was done at: " + latestRestoreDate;

                                // compare create time of the user with latest restore date
                                if ( createDateUser.compareTo(latestRestoreDate) < 0 ) {
                                    resultLine = String.valueOf(true);
                                } else {
                                    resultLine = String.valueOf(false);
                                }
                            }
                        }

                    }
                }
            }

        }        
        LogFactory.writeLogEntry(this.getClass(), restoreResultLine);
        LogFactory.writeLogEntry(this.getClass(), userResultLine);
        
        LogFactory.writeLogEntry(this.getClass(), "Result is: " + resultLine);        
        if (resultLine.equals("true")){
            LogFactory.writeLogEntry(this.getClass(), "Database content is based on a restore." );
        } else {
            LogFactory.writeLogEntry(this.getClass(), "Database content is not based on a restore." );            
        }
        this.resultFileWriter.append(resultLine);
        this.resultFileWriter.append(restoreResultLine);
        this.resultFileWriter.append(userResultLine);
    }

    /**
     * The month becomes zero-based for GregorianCalendar, e.g. "03" becomes 2. Any field that is
     * not an integer, such as "12.5", makes this return null, and the caller then ignores the
     * entry.
     */
    private GregorianCalendar getRestoreDate(String[] yearMonthDay, String[] hourMinuteSecond) {
        GregorianCalendar restoreDate;
        try {
            restoreDate = new GregorianCalendar(Integer.valueOf(yearMonthDay[0]).intValue(),
                                                         Integer.valueOf(yearMonthDay[1]).intValue()-1,
                                                         Integer.valueOf(yearMonthDay[2]).intValue(),
                                                         Integer.valueOf(hourMinuteSecond[0]).intValue(),
                                                         Integer.valueOf(hourMinuteSecond[1]).intValue(),
                                                         Integer.valueOf(hourMinuteSecond[2]).intValue());
        } catch (Exception e) {
            restoreDate = null;
        }
        return restoreDate;
    }
        
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }
    
    /**
     * Replaces only the connection used for the backup log, not the one used for the user checks.
     */
    public void setJdbcConnection(JdbcConnection connection) {
        this.testConnection = connection;
    }

}
