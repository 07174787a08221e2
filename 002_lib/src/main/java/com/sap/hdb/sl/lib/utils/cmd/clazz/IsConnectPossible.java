/*
 * Tests whether a database connection can be opened with the connect user and reports the outcome
 * as one of the Result values. setArguments builds the database, JDBC driver and connect user from
 * the parameter map. execute connects, runs a probe query, and gathers version, mode, system ID,
 * SID and instance number. Any HdbException is turned into a Result from its error code or its
 * message text. A connection set through setJdbcConnection before execute is used; otherwise
 * execute creates one. The outcome goes to the result file writer and to the inherited result
 * keeper, when either is set.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;

public class IsConnectPossible extends BatchExecutionBase implements CmdClazz {

    /**
     * Optional; when it is null, execute writes no result lines.
     */
    private ResultFileWriter resultWriter = null;
    private Database database = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;
    private DatabaseUser connectUser = null;
    
    /**
     * Key under which the result keeper stores "true" or "false" for the connect flag.
     */
    public static String CONNECT_IS_POSSIBLE = "CONNECT_IS_POSSIBLE";
    
    public enum Result {
        SUCCESS,CHANGE_PASSWORD,FAILURE,UNKNOWN_HOST,CONNECTION_REFUSED, INVALID_USER_PASSWORD, INVALID_ADMIN_USER, WRONG_SID, NON_EXISTENT_TENANT, LICENSE_EXPIRED
    }
    
    protected IsConnectPossible() {
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);
        this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);
    }
    
    public void execute() {
        // A connection set through setJdbcConnection is kept, and one is created here only when
        // none was given.
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }
        // These defaults hold on the failure path: the flag stays false and each text field stays
        // empty unless the try block reaches it.
        boolean connectIsPossible = false;
        Result result = null;
        String message = "";
        String versionString = "";
        String mode = "";
        String systemID = "";
        String dbsid = "";
        String instno = "";
        
        try {
            connection.setUserAndConnect(connectUser);
            // The admin user check applies only when the target is not the system database and the
            // connect user is a system user.
            if (!(this.database.isSystemDB())) {
                if(connectUser instanceof DatabaseSystemUser) {
                    ((DatabaseSystemUser) connectUser).adminUserOK(connection);
                }
            }
            // Probe query; once it returns, the connect counts as possible, even if a later step
            // in the try block changes the result or throws.
            connection.executeSQLCommandNoReslt("SELECT CURRENT_USER FROM DUMMY");
            connectIsPossible = true;
            result = Result.SUCCESS;
            message = "Connect was successful!";
            List<String> version = connection.executeSQLCommand("SELECT \"VALUE\" FROM \"PUBLIC\".\"M_SYSTEM_OVERVIEW\" WHERE \"SECTION\" = 'System' AND \"NAME\" = 'Version'");
            // An empty result becomes "unknown" instead of failing on get(0).
            if (version.size() == 0) {
                versionString = "unknown";
            } else {
                versionString = version.get(0);
            }
            mode = connection.getDatabaseMode().toString();
            systemID = database.getSystem_id(connection, connectUser);
            Sid expectedName = database.getSid();
            Sid actualName = database.getSid(connection, connectUser);
            // An empty expected SID skips the comparison; otherwise a mismatch keeps the connect
            // flag true but sets WRONG_SID and puts both SIDs into the message.
            if(!"".equals(expectedName.get()) && !actualName.equals(expectedName)) {
                result = Result.WRONG_SID;
                message =  "Wrong database ID! Given: " + expectedName + " Found: " + actualName;
            }
            dbsid = actualName.getValue();

            List<String> instnos = connection.executeSQLCommand("SELECT \"VALUE\" FROM \"PUBLIC\".\"M_SYSTEM_OVERVIEW\" WHERE \"SECTION\" = 'System' AND \"NAME\" = 'Instance Number'");
            // When no instance number row comes back, instno stays empty.
            if (instnos.size() > 0) {
                instno = instnos.get(0);
            }
        } catch (HdbException e) {
            // A non-zero code from the connection is used as it is; only a zero code falls back to
            // inspecting the exception and its message.
            int errorCode = connection.getErrorCode();
            message = e.getMessage();
            if (errorCode == 0) {
                // Error codes -709 and -813 are only found in the message text.
                if(message.contains("-709")) {
                    errorCode = -709;
                } else if(message.contains("-813")) {    
                    errorCode = -813;
                } else if (e.testDatabaseNotExists()) {
                	errorCode = 2;
                } else if (e.testInvalidSystemId()) {
                	// An invalid system ID is passed on to the caller, so nothing is written to
                	// the result writer or the result keeper.
                	throw e;
                } else if (message.contains("INVALID_ADMIN_USER")) {
                    result = Result.INVALID_ADMIN_USER;
                    // Keeps only the text after the first ']' so that the bracketed prefix is
                    // dropped; with no ']' indexOf gives -1 and the whole message stays.
                    message = message.substring(message.indexOf("]") + 1);
                } else {
                    try {
                        // Getting the error code from the message string,
                        // which looks like:
                        // [Error Code]:Error Message:
                        String returnCode = message.substring(message.indexOf("[") + 1, message.indexOf("]"));
                        // For a message such as "[10]:..." the substring is "10", which the switch
                        // maps to INVALID_USER_PASSWORD; a missing bracket or a non-numeric code
                        // throws, and the code falls back to -1.
                        errorCode = Integer.parseInt(returnCode);
                    } catch (Exception e1) {
                        // Ignoring this as message is delivered to second part
                        // of this method.
                        LogFactory.writeLogEntry(this.getClass(), message);
                        errorCode = -1;
                    }
                }
            }
            // Known codes map to fixed results; any other code, including -1, gives FAILURE unless
            // a result such as INVALID_ADMIN_USER was already chosen above.
            switch (errorCode) {
                case -813:
                    result = Result.CONNECTION_REFUSED;
                    break;
                case -709:
                    result = Result.UNKNOWN_HOST;
                    break;
                case 10:
                    result = Result.INVALID_USER_PASSWORD;
                    break;
                case 414:
                    result = Result.CHANGE_PASSWORD;
                    break;
                case 2:
                    result = Result.NON_EXISTENT_TENANT;
                    break;
                case 437:
                    result = Result.LICENSE_EXPIRED;
                    break;
                default: 
                    if (result == null) {
                        result = Result.FAILURE;
                    }
            }
            // Logged only on the error path, after the result is settled.
            LogFactory.writeLogExceptionEntry(this.getClass(), result.toString(), message);
        }
        // Eight lines in fixed order: flag, result, version, message, mode, system ID, SID and
        // instance number.
        if(null != this.resultWriter){
            this.resultWriter.append(String.valueOf(connectIsPossible));
            this.resultWriter.append(result.toString());
            this.resultWriter.append(versionString);
            this.resultWriter.append(message);
            this.resultWriter.append(mode);
            this.resultWriter.append(systemID);
            this.resultWriter.append(dbsid);
            this.resultWriter.append(instno);
        }
        // resultKeeper is inherited from the batch base and receives only the connect flag.
        if (null != this.resultKeeper) {
            this.resultKeeper.addResult(CONNECT_IS_POSSIBLE, String.valueOf(connectIsPossible));
        }

    }

    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }
    
    /**
     * Has an effect only when called before execute, since execute creates a connection only when
     * this field is null.
     */
    public void setJdbcConnection(JdbcConnection connection) {    
    	this.connection = connection;
    }
}
