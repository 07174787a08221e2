package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseStatisticsServer;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SAPControlWsdlUrl;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfString;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.SAPControlHelper;

import java.util.concurrent.TimeoutException;

import javax.xml.ws.Holder;

/** {@link CmdClazz} to execute the initTopology process. */
public class ExecuteInitTopology implements CmdClazz {

    /**
     * The name of each value is written as the second result line, after the true/false flag. A
     * startup timeout still comes with true, because initTopology itself succeeded by then.
     */
    private enum Status { SUCCESS, TIMEOUT_SHUTDOWN, TIMEOUT_STARTUP, DIR_INSTANCE_NOT_FOUND, INIT_TOPOLOGY_ERROR }

    /**
     * Timeout in milliseconds after which stopping the HDB system is forced to fail.
     *
     * <p>30 minutes.
     */
    private static final long SHUTDOWN_TIMEOUT = 30L * 60L * 1000L;

    /**
     * Timeout in milliseconds after which starting the HDB system is forced to fail.
     *
     * <p>60 minutes.
     */
    private static final long STARTUP_TIMEOUT = 60L * 60L * 1000L;

    /** {@link OperatingSystemUser} object for the &lt;sid&gt;adm user. */
    private OperatingSystemUser operatingSystemUser = null;
    /** {@link SAPControlWsdlUrl} object for the SAPControl web service. */
    private SAPControlWsdlUrl wsdlUrl = null;
    /** The {@link ResultFileWriter} to write to the result file. */
    private ResultFileWriter resultWriter = null;
    /** The {@link DatabaseSystemUserPassword} object to store the original password with. */
    private DatabaseSystemUserPassword originalDatabaseSystemUserPassword = null;
    /** The {@link JdbcDriver} object to store the driver for the connection to the SQL interface. */
    private JdbcDriver jdbcDriver = null;
    /** The {@link JdbcConnection} to connect to the database. */
    private JdbcConnection connection = null;
    /** The {@link Database} object for the database. */
    private Database database = null;
    /** Helper class to simplify the SAPControl web service access. */
    private SAPControlHelper helper = new SAPControlHelper();

    /** Constructor. */
    protected ExecuteInitTopology() {
    }

    /**
     * This must run before execute(), which uses every field set here. The <sid>adm credentials
     * reach SAPControl, and the SYSTEM password is the one to restore after initTopology.
     */
    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        // set variables
        operatingSystemUser = OperatingSystemUserFactory.getUser(
            new OperatingSystemUserName(parameters.get(CmdClazzParameterName.SIDADM_ID).getValue()),
            PasswordFactory.getOperatingSystemUserPassword(parameters.get(CmdClazzParameterName.SIDADM_PASSWORD).getValue()));
        wsdlUrl = new SAPControlWsdlUrl(parameters);
        originalDatabaseSystemUserPassword = new DatabaseSystemUserPassword(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        database = InstanceFactory.getDatabaseInstance(parameters);
    }

    /**
     * The steps run in order: stop the system, run hdbnsutil -initTopology through SAPControl,
     * start the system, set the SYSTEM password, then switch on the statistics server. Each
     * outcome is written as a true/false line, a Status name and detail lines, so the result
     * writer must be set beforehand.
     */
    @Override
    public void execute() {
        LogFactory.writeLogEntry(getClass(), "Creating SAPControl web service client.");
        // retrieve SAPControl port
        final SAPControlPortType port = helper.getPort(wsdlUrl.getURL(), operatingSystemUser.getName().get(),
            operatingSystemUser.getPassword().get());
        // The platform is read once, up front, because it decides the path separator and
        // executable name of the hdbnsutil command built below.
        boolean onWindows = helper.onWindows(port);

        // Check environment variables of the HANA DB
        LogFactory.writeLogEntry(getClass(), "Getting HANA system environment.");
        String instanceDir = helper.getInstanceDirectory(port); 
        // Without DIR_INSTANCE the hdbnsutil path cannot be built, so the method returns before
        // anything is stopped.
        if (instanceDir == null) {
            String message = "Unable to determine the value of environment variable DIR_INSTANCE. Please set the variable on the " +
                "HANA database host and retry.";
            LogFactory.writeLogEntry(getClass(), message);
            resultWriter.append(String.valueOf(false));
            resultWriter.append(Status.DIR_INSTANCE_NOT_FOUND.toString());
            resultWriter.append(message);
            return;
        }
        
        // stopping SAP HANA
        LogFactory.writeLogEntry(getClass(), "Stopping HANA instance at "
            + wsdlUrl.getURL().getHost() + ":" + wsdlUrl.getURL().getPort());
        
        // The system is stopped before initTopology runs. On a timeout or interrupt the method
        // returns here and hdbnsutil is never executed.
        try {
            // stop SAPControl db instance
             helper.stopSystem(port, SHUTDOWN_TIMEOUT);
        } catch (TimeoutException e) {
            LogFactory.writeLogEntry(getClass(), e.getMessage());
            resultWriter.append(String.valueOf(false));
            resultWriter.append(Status.TIMEOUT_SHUTDOWN.toString());
            resultWriter.append(e.getMessage());
            return;
        } catch (InterruptedException e) {
            // An interrupt is reported with the shutdown timeout status, as there is no separate
            // status for it.
            String message = "The current thread was interrpted while waiting for the database to shut down.";
            LogFactory.writeLogEntry(getClass(), message);
            resultWriter.append(String.valueOf(false));
            resultWriter.append(Status.TIMEOUT_SHUTDOWN.toString());
            resultWriter.append(message);
            return;
        }
        
        LogFactory.writeLogEntry(getClass(), "Executing 'hdbnsutil -initTopology' at "
            + wsdlUrl.getURL().getHost() + ":" + wsdlUrl.getURL().getPort());
        
        // Holders for OUT parameters
        final Holder<Integer> pid = new Holder<>();
        // These are filled by the call as OUT parameters. The output lines are only read when
        // hdbnsutil fails.
        final Holder<ArrayOfString> lines = new Holder<>();
        final Holder<Integer> exitcode = new Holder<>();
        
        // run HDBNSUTIL to initTopology
        String command; 
       
        if (onWindows) {
            command = instanceDir + "\\exe\\hdbnsutil.exe -initTopology";
        } else {
            command = instanceDir + "/exe/hdbnsutil -initTopology";
        }

        port.osExecute(command, 0, 0, "initTopology.trc", exitcode, pid, lines);

        // The exit code stays null if the service does not set it, and null counts as failure. The
        // null check comes first so that unboxing cannot fail.
        if (exitcode.value != null && exitcode.value == 0) { // exit code: 0 == success

            // start SAPControl db instance
            LogFactory.writeLogEntry(getClass(), "Starting HANA instance at "
                + wsdlUrl.getURL().getHost() + ":" + wsdlUrl.getURL().getPort());

            try {
                helper.startSystem(port, STARTUP_TIMEOUT);
            } catch (TimeoutException e) {
                LogFactory.writeLogEntry(getClass(), e.getMessage());
                // The flag is true here because initTopology itself succeeded and only the restart
                // ran out of time.
                resultWriter.append(String.valueOf(true));
                resultWriter.append(Status.TIMEOUT_STARTUP.toString());
                resultWriter.append(e.getMessage());
                return;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt(); // restore interrupted status, we're not handling the interrupt here
                String message = "The current thread was interrpted while waiting for the database to start up.";
                LogFactory.writeLogEntry(getClass(), message);
                resultWriter.append(String.valueOf(true));
                resultWriter.append(Status.TIMEOUT_STARTUP.toString());
                resultWriter.append(message);
                return;
            }

            // command executed successfully
            LogFactory.writeLogEntry(getClass(), "Command hdbnsutil -initTopology was successful.");

            // set SYSTEM password if we need to
            if (null == connection) {
                // The connection is created once and reused for both the password change and the
                // statistics server.
                connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
            }
            // This assumes SYSTEM has the fixed initial password after initTopology. The password
            // is only altered when the supplied one differs from it.
            if (!"manager".equals(originalDatabaseSystemUserPassword.get())) {
                // get system user and set the original password
                final DatabaseSystemUser initialSystemuser = DatabaseSystemUserFactory.getUser(
                    PasswordFactory.getDatabaseSystemUserPassword("manager"));
                initialSystemuser.alterPassword(connection, originalDatabaseSystemUserPassword);
                LogFactory.writeLogEntry(getClass(), "Password for user System was successfully set.");
            }

            // write success result
            resultWriter.append(String.valueOf(true));
            // Success is written before the statistics server is switched on, so a failure after
            // this point does not change the lines already written.
            resultWriter.append(Status.SUCCESS.toString());

            // get the system user object and switch on the statistics server
            final DatabaseSystemUser systemUser = DatabaseSystemUserFactory.getUser(originalDatabaseSystemUserPassword);
            final DatabaseStatisticsServer statServer = new DatabaseStatisticsServer();
            statServer.setOn(connection, systemUser);
            LogFactory.writeLogEntry(getClass(), "Database statistics server was successfully switched on.");

            return;
        } else  {
            // The RC and every output line of hdbnsutil follow the status, so the caller can see
            // why it failed.
            LogFactory.writeLogEntry(getClass(), "hdbnsutil failed (rc = " + exitcode.value + ").");
            resultWriter.append(String.valueOf(false));
            resultWriter.append(Status.INIT_TOPOLOGY_ERROR.toString());
            resultWriter.append("Error triggering initTopology (RC=" + exitcode.value + ").");
            if (lines.value != null) {
                for (String line : lines.value.getItem()) {
                    resultWriter.append(line);
                }
            }
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;

    }
}
