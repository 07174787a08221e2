/*
 * Wraps a JDBC driver class and a Database description into a lazily opened connection that works
 * out its own URL, port and container mode. The constructor builds the shared connectProperties
 * (application tag, caller extras, encryption options) and a default port from the instance
 * number. createConnection and connect then pick a URL: straight to an explicit port, to the
 * system database with a databaseName parameter, or by probing with a dummy user whose kind of
 * login failure reveals the mode. getConnection reopens on demand, so the SQL helpers,
 * setConnectUser and setSid can close the connection freely, and the next call reconnects with the
 * current user, SID and properties. A connect user must be set before any connect, because logging
 * the URL reads the user property and throws otherwise.
 */
package com.sap.hdb.sl.lib.connection.sql;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.Database.DatabaseMode;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration.ConfigFileName;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.instance.InstanceNumber;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.User;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class JdbcConnection implements HdbConnection {
  /**
   * Key under which the outcome of certificate-validation probing is kept in the HdbsllibMem
   * store; the constructor reads it, createConnection writes "true" or "false", and the
   * constructor deletes it when the database does not ask for validation.
   */
  private static final String CERTIFICATE_VALIDATION = "[Certificate_Validation]";
  /**
   * Null means no open connection; isClosed treats null like a closed connection, so getConnection
   * then calls createConnection.
   */
  private Connection connection = null;
  /**
   * One property set is shared by every connect, clone and URL test; setConnectUser rewrites the
   * user, password and X509 entries in place, so later connects authenticate as whichever user was
   * set last.
   */
  private Properties connectProperties = null;
  /**
   * Set at the start of each establishConnection call, before the driver runs, so after a failed
   * connect it still holds the URL that was attempted.
   */
  private String connectUrl = null;
  private String databaseHost = null;
  /**
   * Port used when the Database gives none: derived in the constructor, and switched to the 3..15
   * form by connectWithoutPort after a refused connection.
   */
  private String port = null;
  private Class<? extends Driver> sqlClass = null;
  private Database database = null;
  private DatabaseUser connectUser = null;
  /**
   * Holds the SQL error code of the most recent failing statement or close; success never resets
   * it.
   */
  private int errorCode = 0;
  private boolean isFakeConnection = false;
  private String driverVersion;
  private boolean isConnectUserSet = false;
  /**
   * Cleared when a connect fails with a database-not-exists error, and nothing in this class sets
   * it back to true, so doesTenantExist keeps reporting false for this object.
   */
  private boolean doesDatabaseExist = true;
  /**
   * Database major version from driver metadata; it stays 0 until the first successful connect, so
   * every isHANA... check returns false before then.
   */
  private int dbVersion;
  /**
   * While true, createConnection treats a connect as a trial without certificate validation,
   * stores its outcome, and on a refused or reset connection retries with full validation.
   */
  private boolean checkNoValidateFirst = false;
  private String versionString;
  /**
   * Only gates the statement log in executeSQLCommand(String, boolean); the other SQL helpers log
   * regardless.
   */
  private boolean logging = true;

  /**
   * Delegates with an empty set of extra connect properties.
   */
  protected JdbcConnection(Class<? extends Driver> sqlClass, Database database) {
    this(sqlClass, database, new Properties());
  }

  protected JdbcConnection(Class<? extends Driver> sqlClass, Database database, Properties additionalConnectProperties) {
    // APPLICATION is set first, so a caller's APPLICATION entry overrides it; the encryption
    // properties are added afterwards and override caller entries of the same name.
    this.connectProperties = new Properties();
    this.connectProperties.setProperty("APPLICATION", "SLTOOLSET");
    addAdditionalConnectProperties(additionalConnectProperties);
    if (database.isEncryptTrue()) {
      if (database.validateCertificate()) {
        String validateCertificate = HdbsllibMem.getInstance().read(CERTIFICATE_VALIDATION);
        // Default encryption properties are used only when encryption is not forced and a stored
        // value exists that Boolean.valueOf reads as false (anything but a case-insensitive
        // "true"); a missing entry or forceEncrypt leads to the full encryption properties.
        if (!database.getForceEncrypt()  &&  validateCertificate != null && !Boolean.valueOf(validateCertificate)) {
          LogFactory.writeLogEntry(getClass(),
              "Validate certificate turned OFF via HDBSLLIBMem parameter: " + CERTIFICATE_VALIDATION);
          addAdditionalConnectProperties(database.getDefaultEncrytionProperties());
        } else {
          checkNoValidateFirst = false;
          addAdditionalConnectProperties(database.getEncrytionProperties());
        }
      } else {
        // When validation is not requested, the stored probe result is dropped so it cannot steer
        // later instances.
        HdbsllibMem.getInstance().delete(CERTIFICATE_VALIDATION);
        addAdditionalConnectProperties(database.getEncrytionProperties());
      }
    }
    this.sqlClass = sqlClass;
    this.database = database;
    // getDatabaseHost throws when no hostname is set, so construction fails before any connect is
    // tried.
    this.databaseHost = getDatabaseHost(this.database);
    // An explicit port wins; otherwise, with instance number "00", MULTIPLE gives "30013", SINGLE
    // gives "30015", and an unknown mode starts at "30013", which connectWithoutPort may switch
    // later.
    if (database.getPort() != null) {
      this.port = database.getPort();
    } else {
      if (this.database.isDatabaseModeSet()) {
        switch (this.database.getDatabaseMode()) {
        case MULTIPLE:
          this.port = "3" + getInstanceNumber(this.database) + "13";
          break;
        case SINGLE:
          this.port = "3" + getInstanceNumber(this.database) + "15";
          break;
        default:
          throw new HdbException("Invalid database mode: " + getDatabaseMode());
        }
      } else {
        this.port = "3" + getInstanceNumber(this.database) + "13";
      }
    }

    // Only a DatabaseUser is accepted; setConnectUser fills the user and password properties so a
    // connect works without another setter call, while a null user leaves isConnectUserSet false.
    User defaultUser = database.getConnectUser();
    if (null != defaultUser) {
      if (!(defaultUser instanceof DatabaseUser)) {
        throw new HdbException(defaultUser + " is not a valid connect user!");
      }
      setConnectUser((DatabaseUser) defaultUser);
    }
  }

  /**
   * Closing first releases any open connection before connect overwrites the field.
   */
  public void createConnection() {
    closeConnection();
    try {
      connect();
      // A trial connect without validation succeeded, so "false" is stored and later constructors
      // pick the default encryption properties for this store.
      if (database.validateCertificate() && checkNoValidateFirst) {
        LogFactory.writeLogEntry(getClass(),
            "Connect without certificate validation successful. Turning OFF HDBSLLIBMem parameter: "
                + CERTIFICATE_VALIDATION);
        HdbsllibMem.getInstance().save(CERTIFICATE_VALIDATION, "false");
        checkNoValidateFirst = false;
      }
    } catch (HdbException e) {
      // Only a refused or reset connection during a pending trial is retried: validateCertificate
      // is removed, the full encryption properties are re-added over the old values, and a second
      // failure propagates; success stores "true".
      if ((e.testConnectionRefused() || e.testConnectionReset()) && database.validateCertificate() && checkNoValidateFirst) {
        LogFactory.writeLogEntry(getClass(), "Retrying with certificate validation...");
        connectProperties.remove("validateCertificate");
        addAdditionalConnectProperties((database.getEncrytionProperties()));
        connect();
        LogFactory.writeLogEntry(getClass(),
            "Connect with certificate validation successful. Turning ON HDBSLLIBMem parameter: "
                + CERTIFICATE_VALIDATION);
        HdbsllibMem.getInstance().save(CERTIFICATE_VALIDATION, "true");
        checkNoValidateFirst = false;
      } else {
        throw e;
      }
    }
  }

  /**
   * With a known mode the URL is built directly; with an unknown mode an explicit port goes
   * through connectWithPort, and otherwise connectWithoutPort probes the instance and stores the
   * mode it finds.
   */
  private void connect() {
    if (database.isDatabaseModeSet()) {
      switch (database.getDatabaseMode()) {
      case MULTIPLE:
        // The system database, or a tenant without an explicit port, is reached via the system
        // database port with databaseName; otherwise the explicit port is used directly.
        if (database.isSystemDB() || (database.getPort()==null) ) {
          connectToTenant();
        } else {
          establishConnection("jdbc:sap://" + getDBHostnameString(databaseHost, database.getPort()));
        }
        break;
      case SINGLE:
        LogFactory.writeLogEntry(getClass(), "Instance is a single-container system.");
        // Uses this.port, which is either the explicit port or the 3..15 port derived in the
        // constructor.
        establishConnection("jdbc:sap://" + getDBHostnameString(databaseHost, port));
        break;
      default:
        throw new HdbException("Unsupported database mode: " + database.getDatabaseMode());
      }
    } else {
      if (database.getPort() != null) {
        connectWithPort();
      } else {
        connectWithoutPort();
      }
    }

  }

  // returns String for jdbc connections which allows automatic switch
  private String getDBHostnameString(String hostname, String port) {
    // "h1,h2" with port "30013" gives "h1:30013;h2:30013"; "h1:30041" is returned verbatim and the
    // port argument is ignored; "h1" gives "h1:30013". The comma check runs first, so
    // comma-separated entries that contain ':' still get the port appended.
    String connectString = hostname + ":" + port;
    if (hostname.indexOf(",") > -1) {
      String[] hostnames = hostname.split(",");
      connectString = hostnames[0] + ":" + port;
      for (int i = 1; i < hostnames.length; i++) {
        connectString = connectString + ";" + hostnames[i] + ":" + port;
      }
    } else if (hostname.indexOf(":") > -1) {
      // hostname containing ':' is used as is
      connectString = hostname;
    }
    return connectString;
  }

  private void connectWithPort() {
    // The mode starts as SINGLE, and when dbVersion is 4 or higher no query is run, so it stays
    // SINGLE; dbVersion comes from the connection just made, so establishConnection must run
    // before isHANA4orNewer.
    DatabaseMode mode = DatabaseMode.SINGLE;
    establishConnection("jdbc:sap://" + getDBHostnameString(databaseHost, database.getPort()));
    if (!isHANA4orNewer()) {
      mode = determineDbModeViaSQL();
      LogFactory.writeLogEntry(getClass(), "Instance is a " + mode + "-container system.");
    }
    // Storing the mode on the Database makes later connect calls take the mode branch instead of
    // probing again.
    database.setDatabaseMode(mode);
  }

  private void connectWithoutPort() {
    DatabaseUser originalConnectUser = null;
    // connect with dummy_user

    try {
      // Logs in as _SYS_DUMMY_ at the default port; this login is expected to fail, and the kind
      // of failure decides the mode. A successful login is turned into an HdbException that the
      // same catch handles.
      originalConnectUser = setDummyConnectUser();
      establishConnection("jdbc:sap://" + getDBHostnameString(databaseHost, port));
      throw new HdbException("User " + getConnectUser().getName().get() + " exists unexpectedly.");
    } catch (HdbException e) {
      // The real user is restored before any retry, so the connect at the single-container port
      // and the tenant connect authenticate as the caller's user; nulling the variable stops the
      // finally block from doing it a second time.
      if (originalConnectUser != null) {
        setConnectUser(originalConnectUser);
        originalConnectUser = null;
      }

      // Refused at 3..13 (for example "30013" for instance "00"): the port becomes "30015", the
      // connect is retried there, and the provisional SINGLE is then replaced by the mode read via
      // SQL.
      if (e.testConnectionRefused()) {
        // if socket connection refused at standard port, assume single-container system
        database.setDatabaseMode(DatabaseMode.SINGLE);
        LogFactory.writeLogEntry(getClass(), "Recieved connection refused at port " + port + ". Suppose that instance is a single-container system.");
        this.port = "3" + getInstanceNumber(database) + "15";

        // second try at the single-container port, hostname string has to be formatted again
        establishConnection("jdbc:sap://" + getDBHostnameString(databaseHost, port));
        DatabaseMode mode = determineDbModeViaSQL();
        database.setDatabaseMode(mode);
        LogFactory.writeLogEntry(getClass(), "Determined dbmode via sql - Instance is a " + mode + "-container system.");
      } else if (e.testInvalidUsernameOrPassword() || e.testSQLNonTransientConnectionException()) {
        // on multiple-container system, try connect to system db

        database.setDatabaseMode(DatabaseMode.MULTIPLE);
        // An invalid-credential or non-transient error means something answered at the default
        // port, so MULTIPLE is stored first (getDatabaseMode can see it even if the tenant connect
        // then fails), followed by a connect to the tenant by name and a check that the server
        // actually switched to that SID.
        connectToTenant();
        /* database could have been switched by connection, database could also fail */
        compareDatabaseSid();

      } else {
        // something went (really) wrong...
        if (e.testDatabaseNotExists()) {
          // Recorded before rethrowing so that doesTenantExist can report false instead of
          // failing.
          doesDatabaseExist = false;
        }
        throw e;
      }
    }
    // reset connectProperties to original values
    finally {
      // Acts only if the catch block has not already restored the original user.
      if (originalConnectUser != null)
        setConnectUser(originalConnectUser);
    }
  }

  /**
   * compares given database Sid to tenant database Sid retrieved from sql m_database result: if equal, switch to tenant
   * was successful, otherwise an exception is thrown
   */
  private void compareDatabaseSid() {
    // Exactly one row from M_DATABASE is required: with given SID "ABC", a row "ABC" passes, while
    // a row "DEF", zero rows or two rows throw.
    final String givenSid = database.getSid().get();
    String realSid = null;
    final String statement = "SELECT DATABASE_NAME FROM M_DATABASE";
    // Runs through getConnection, so it queries the tenant connection that connectToTenant has
    // just opened.
    List<String> result = executeSQLCommand(statement);
    if (result.size() == 1) {
      realSid = result.get(0);
      if (!givenSid.equals(realSid)) {
        throw new HdbException(realSid + ", database SID differs from given tenant database SID: " + givenSid
            + " ! Switch to tenant was not successful. JDBC driver might be too old. Version is: " + driverVersion);
      }
    } else {
      throw new HdbException(result.size() + ", expected result size was 1. Error during execution of SQL command: "
          + statement);
    }

  }

  private void connectToTenant() {
    final String sid = database.getSid().get();
    // An empty SID is rejected, because the URL below needs a databaseName.
    if (sid.length() == 0) {
      throw new HdbException("Parameter " + CmdClazzParameterName.DATABASE_SID.toString()
          + " must not be empty for a connect to a multiple-container system!");
    } else {
      LogFactory.writeLogEntry(getClass(), "Instance is a multiple-container system.");
    }
    
    // An explicit system database port wins; otherwise 3 + instance number + 13 is used, e.g.
    // "30013" for instance "00".
    String systemDBPort = database.getSystemDBPort();
    if (null==systemDBPort) {
      systemDBPort = "3" + getInstanceNumber(database) + "13";
    }
    
    
    
    try {
      establishConnection("jdbc:sap://" + getDBHostnameString(databaseHost, systemDBPort) + "?databaseName=" + sid);
    } catch (HdbException e) {
      if (e.testDatabaseNotExists()) {
        doesDatabaseExist = false;
      }
      throw e;
    }
  }

  private void establishConnection(String connectUrlParam) {
    // Stored before connecting, so cloneConnection and getUrl see the attempted URL even when the
    // connect fails.
    this.connectUrl = connectUrlParam;

    try {
      // Each connect creates a fresh driver instance by reflection; reflection and SQL failures
      // are all rethrown as HdbException.
      Driver ngdbc = sqlClass.newInstance();
      
      boolean x509 = false;
      String x509Path = "";

      // Certificate details are read only for the log line; "<PEM STRING>" is logged when the
      // certificate comes as a PEM string rather than a path, so its content does not reach the
      // log.
      if (getConnectUser() instanceof DatabaseSqlUser) {
        DatabaseSqlUser sqlUser = (DatabaseSqlUser) getConnectUser();        
        x509 = sqlUser.useCertificateForAuth();
        x509Path = sqlUser.getX509CertPath();
        if (null == x509Path) {
          x509Path = "<PEM STRING>";
        }
      }      
      
      // getConnectUserProperties throws when no user is set, so a missing connect user shows up
      // here, before the driver is called.
      localLogger("Start new connection with connect URL: " + connectUrl + " connect user: "
          + getConnectUserProperties().get("user") + (x509 ? " using certificate " + x509Path: ""));
      // getConnectProperties drops user and password whenever X509 authentication is configured.
      this.connection = ngdbc.connect(this.connectUrl, getConnectProperties());
      // Versions are taken again on every successful connect, so the version checks always reflect
      // the most recent connection.
      this.driverVersion = this.connection.getMetaData().getDriverVersion();
      this.dbVersion = this.connection.getMetaData().getDatabaseMajorVersion();
      this.versionString = this.connection.getMetaData().getDatabaseProductVersion();

    } catch (IllegalArgumentException e) {
      throw new HdbException(e);
    } catch (IllegalAccessException e) {
      throw new HdbException(e);
    } catch (InstantiationException e) {
      throw new HdbException(e);
    } catch (SQLException e) {
      throw new HdbException(e);
    }
  }

  /**
   * Returns a separate Connection that the caller must close; it is not stored in this.connection,
   * so closeConnection leaves it open. Returns null when no connect was ever attempted, and also
   * after an IllegalAccessException, whose stack trace is printed.
   */
  public Connection cloneConnection() {
    if (connectUrl == null)
      return null;

    try {
      Driver ngdbc = sqlClass.newInstance();
      localLogger("Cloning connection with connect URL: " + connectUrl + " connect user: "
          + getConnectUserProperties().get("user"));
      return ngdbc.connect(this.connectUrl, getConnectProperties());
    } catch (IllegalArgumentException e) {
      throw new HdbException(e);
    } 
    catch (InstantiationException e) {
      throw new HdbException(e);
    } catch (SQLException e) {
      throw new HdbException(e);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Opens a connection to the given URL and closes it at once; any exception, including a missing
   * connect user, is logged and yields false. this.connection and connectUrl are not changed.
   */
  public boolean testConnectionUrl(String url) {
    boolean test = false;
    if (url==null) 
      return false;
    try {
      Driver ngdbc = sqlClass.newInstance();
      localLogger("Testing connection with connect URL: " + url + " connect user: "
          + getConnectUserProperties().get("user"));
      
      Connection con = ngdbc.connect(url, getConnectProperties()); 
      con.close();
      test = true;
    } catch (Exception e) {
      localLogger("Test failed: " + e.getMessage());
    }
    return test;
  }
  
  

  /**
   * adjust connectProperties for X509: test for null which means no X509, otherwise use special properties without user
   * and password
   * 
   * @return connectProperites containing either user/password pair or X509 specific properties
   */
  public Properties getConnectProperties() {
    // The mere presence of the authenticationX509 key switches to the copy without credentials.
    if (this.connectProperties.get("authenticationX509") == null) {
      return this.connectProperties;
    } else {
      return getConnectPropertiesX509();
    }
  }

  /**
   * create Properties object for x509 default options
   * 
   * @return populated Properties object with x509 options
   */
  public Properties getConnectPropertiesX509() {
    // Builds a new object on each call that holds every entry except user and password, including
    // authenticationX509, so changes to it do not touch connectProperties.
    Properties x509 = new Properties();
    Set<String> stringPropertyNames = this.connectProperties.stringPropertyNames();
    for (String propertyName : stringPropertyNames) {
      if (!"user".equals(propertyName) && !"password".equals(propertyName)) {
        x509.put(propertyName, this.connectProperties.get(propertyName));
      }
    }
    return x509;
  }

  /**
   * Every derived port needs the instance number, so a missing one fails here with a clear
   * message.
   */
  private String getInstanceNumber(Database databaseParameter) {
    InstanceNumber number = databaseParameter.getNumber();
    if (null == number) {
      throw new HdbException("Instance number must be set!");
    }
    return number.get();
  }

  private String getDatabaseHost(Database databaseParameter) {
    Hostname host = databaseParameter.getHostname();
    if (null == host) {
      throw new HdbException("Database hostname must be set!");
    }
    return host.get();
  }

  /**
   * Reopens lazily; callers get a live connection as long as createConnection succeeds.
   */
  public Connection getConnection() {
    if (isClosed()) {
      createConnection();
    }
    return this.connection;
  }

  public boolean isClosed() {
    // An SQLException from isClosed is logged and counted as closed, which makes getConnection
    // reconnect.
    boolean isClosed = true;
    try {
      if (null != connection) {
        if (!this.connection.isClosed()) {
          isClosed = false;
        }
      }
    } catch (SQLException e) {
      LogFactory.writeLogEntry(getClass(), e.getMessage());
    }
    return isClosed;
  }

  /**
   * Failures throw; use the two-argument form to tolerate errors.
   */
  @Override
  public List<String> executeSQLCommand(String statement) {
    return executeSQLCommand(statement, false);
  }

  @Override
  public List<String> executeSQLCommand(String statement, boolean allowExceptions) {
    Statement stmt = null;
    ResultSet resultSet = null;
    List<String> sqlResult = new ArrayList<String>();
    try {
      // getConnection may reconnect here, for example after an earlier failure closed the
      // connection.
      stmt = getConnection().createStatement();
      if (logging) {
        localLogger("Run SQL command: " + statement);
      }
      // execute returns true only for statements that produce a result set; DDL or DML therefore
      // yields an empty list.
      if (stmt.execute(statement)) {
        resultSet = stmt.getResultSet();
        // Only column 1 is read: "SELECT NAME, ID FROM T" with rows (A,1) and (B,2) gives ["A",
        // "B"]; an SQL NULL adds a null entry.
        if (resultSet.next()) {
          do {
            String strResult = resultSet.getString(1);
            sqlResult.add(strResult);
          } while (resultSet.next());
        }
        resultSet.close();
      }
      stmt.close();
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Error during execution of SQL command: " + statement + " ");
      message.append(e.getMessage());
      localLogger(message.toString());
      // Any SQL error closes the connection so the next call starts fresh; with allowExceptions
      // the rows collected before the failure are returned.
      closeConnection();
      this.errorCode = e.getErrorCode();
      if (allowExceptions) {
        localLogger("Continuing since the call is error tolerant...");
      } else {
        throw new HdbException(message.toString());
      }
    }

    return sqlResult;
  }

  /**
   * The caller owns the returned Statement and must close it.
   */
  public Statement createStatement() {
    try {
      return getConnection().createStatement();
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Can not create SQL Statement Object.  ");
      message.append(e.getMessage());
      localLogger(message.toString());
      throw new HdbException(message.toString());
    }
  }

  /**
   * Does nothing when no connection is open, so it can be called repeatedly.
   */
  public void closeConnection() {
    if (connection != null) {
      localLogger("Closing connection: " + connectUrl + " Connect user: " + this.connectUser);
      try {
        this.connection.close();
      } catch (SQLException e) {
        String message = null;
        message = "Error during close of connection: " + e.getMessage();
        localLogger(message);
        this.errorCode = e.getErrorCode();
        throw new HdbException(message);
      } finally {
        // The field is cleared even when close throws, so the next getConnection reconnects
        // instead of reusing a broken connection.
        this.connection = null;
      }
    }
  }

  /**
   * Logs every statement, ignoring the logging flag.
   */
  @Override
  public void executeSQLCommandNoReslt(String statement) {
    Statement stmt = null;
    try {
      stmt = getConnection().createStatement();
      localLogger("Run SQL command: " + statement);
      stmt.execute(statement);
      stmt.close();
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Error during execution of SQL command: " + statement + " ");
      message.append(e.getMessage());
      localLogger(message.toString());
      this.errorCode = e.getErrorCode();
      closeConnection();
      throw new HdbException(message.toString());
    }
  }

  @Override
  public void executeSQLCommandsNoReslt(List<String> statementList) {
    Statement stmt = null;
    String statement = "";
    try {
      // Each statement gets its own Statement object; the loop stops at the first failure, the
      // statements before it have already run, and the error message names the failing one.
      for (String s : statementList) {
        statement = s;
        stmt = getConnection().createStatement();
        localLogger("Run SQL command: " + statement);
        stmt.execute(statement);
        stmt.close();
      }
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Error during execution of SQL command: " + statement + " ");
      message.append(e.getMessage());
      localLogger(message.toString());
      this.errorCode = e.getErrorCode();
      closeConnection();
      throw new HdbException(message.toString());
    }
  }

  @Override
  public void setConnectUser(DatabaseUser user) {

    DatabaseUser lastConnectUser = this.connectUser;
    this.connectUser = user;

    // Old X509 entries are removed first, so switching from a certificate user to a password user
    // does not keep certificate authentication.
    connectProperties.remove("x509");
    connectProperties.remove("authenticationX509");

    // set user and password
    connectProperties.setProperty("user", this.connectUser.getName().get().toUpperCase(Locale.ENGLISH));
    // The password is set even for certificate users; getConnectProperties leaves it out when
    // authenticationX509 is present.
    connectProperties.setProperty("password", this.connectUser.getPassword().get());

    if (connectUser instanceof DatabaseSqlUser) {
      DatabaseSqlUser dbuser = (DatabaseSqlUser) connectUser;
      if (dbuser.useCertificateForAuth()) {
        // use certificate for authentication
        localLogger("Adding Certificate Based connection properties...");
        String certPath = dbuser.getX509CertPath();
        String pem = dbuser.getX509PemString();

        // A PEM string takes precedence over the certificate path when both are available.
        if (pem != null) {
          connectProperties.setProperty("authenticationX509", pem);
        } else {
          connectProperties.setProperty("authenticationX509", certPath);
        }
      }
    }

    isConnectUserSet = true;
    // The connection is closed only when the name differs ignoring case, or when a non-empty
    // previous password differs: "system" to "SYSTEM" with the same password keeps it open, and
    // the first user ever set never closes anything.
    if (lastConnectUser != null) {
      if (!lastConnectUser.getName().get().equalsIgnoreCase(this.connectUser.getName().get())) {
        localLogger("Last user: " + lastConnectUser.getName().get() + ", New user: "
            + this.connectUser.getName().get());
        closeConnection();
      } else if (lastConnectUser.getPassword() != null) {
        if (!lastConnectUser.getPassword().get().isEmpty() 
            && !lastConnectUser.getPassword().get().equals(this.connectUser.getPassword().get())) {
          localLogger("Password has changed for user: " + this.connectUser);
          closeConnection();
        }
      }
    }

  }

  /**
   * createConnection closes any open connection anyway, so this always reconnects as the given
   * user.
   */
  public void setUserAndConnect(DatabaseUser user) {
    setConnectUser(user);
    createConnection();
  }

  /**
   * Guards every log line that prints the connect user, so connect, clone and test all fail early
   * without a user.
   */
  private Properties getConnectUserProperties() {
    if (!isConnectUserSet) {
      throw new HdbException("No connect user set!");
    }
    return connectProperties;
  }

  private void localLogger(String logText) {
    LogFactory.writeLogEntry(getClass(), logText);
  }

  public Database getDatabase() {
    return this.database;
  }

  @Override
  public String toString() {
    StringBuilder connectionString = new StringBuilder();
    connectionString.append("Class: " + this.sqlClass + " ");
    connectionString.append("Connect URL: " + this.connectUrl + " ");
    connectionString.append("Connect user: " + this.connectUser);
    return connectionString.toString();
  }

  @Override
  public int getErrorCode() {
    return this.errorCode;
  }

  /**
   * The statement is bound to the current connection; running it through
   * executeSQLCommand(PreparedStatement) closes that connection afterwards.
   */
  public PreparedStatement prepareSQLCommand(String statement) {
    PreparedStatement stmt = null;
    try {
      stmt = getConnection().prepareStatement(statement);
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Error during execution of SQL command: " + statement + " ");
      message.append(e.getMessage());
      localLogger(message.toString());
      this.errorCode = e.getErrorCode();
      closeConnection();
      throw new HdbException(message.toString());
    }
    return stmt;
  }

  /**
   * Reads column 1 of each row like the String variant; the finally block closes the connection
   * after every run, whether it succeeded or failed, so the next call reconnects and the statement
   * cannot be reused.
   */
  public List<String> executeSQLCommand(PreparedStatement statement) {
    ResultSet resultSet = null;
    List<String> sqlResult = new ArrayList<String>();
    try {
      if (statement.execute()) {
        resultSet = statement.getResultSet();
        if (resultSet.next()) {
          do {
            String strResult = resultSet.getString(1);
            sqlResult.add(strResult);
          } while (resultSet.next());
        }
        resultSet.close();
      }
      statement.close();
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Error during execution of prepared SQL command: ");
      message.append(e.getMessage());
      localLogger(message.toString());
      this.errorCode = e.getErrorCode();
      closeConnection();
      throw new HdbException(message.toString());
    } finally {
      closeConnection();
    }
    return sqlResult;
  }

  /**
   * Unlike the query variant, the connection stays open after a successful run.
   */
  public void executeSQLCommandNoReslt(PreparedStatement statement) {
    try {
      statement.execute();
      statement.close();
    } catch (SQLException e) {
      StringBuilder message = new StringBuilder();
      message.append("Error during execution of prepared SQL command: ");
      message.append(e.getMessage());
      localLogger(message.toString());
      this.errorCode = e.getErrorCode();
      closeConnection();
      throw new HdbException(message.toString());
    }
  }

  /**
   * Later calls override entries of the same name; entries with a null or empty name or value are
   * skipped, so this cannot clear a property, which is why createConnection removes
   * validateCertificate explicitly.
   */
  private void addAdditionalConnectProperties(Properties additionalConnectProperties) {
    if (null != additionalConnectProperties) {
      for (Enumeration<?> e = additionalConnectProperties.propertyNames(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        String value = additionalConnectProperties.getProperty(name);
        // Password values are logged masked as "*".
        if (null != name && null != value && !name.isEmpty() && !value.isEmpty()) {
          if (!"password".equalsIgnoreCase(name)) {
            localLogger("Adding connect property: " + name + "=" + value);
          } else {
            localLogger("Adding connect property: " + name + "=*");
          }
          connectProperties.setProperty(name, value);
        }
      }
    }
  }

  /**
   * Returns the stored mode when known; otherwise a connect is made so that the probing in connect
   * can determine it.
   */
  public DatabaseMode getDatabaseMode() {

    if (database.isDatabaseModeSet()) {
      return database.getDatabaseMode();
    }
    try {
      // The tolerated errors cover cases where probing has already stored the mode, for example a
      // failed tenant login after MULTIPLE was set; any other error is wrapped and rethrown.
      getConnection();
    } catch (HdbException e) {
      if (e.testDatabaseNotExists() || e.testInvalidUsernameOrPassword() || e.testSQLNonTransientConnectionException()) {
        // nothing to do: db mode is set accordingly by connect
      } else {
        throw new HdbException(e);
      }
    }
    return database.getDatabaseMode();
  }

  @SuppressWarnings("PMD.CloseResource")
  private DatabaseMode determineDbModeViaSQL() {
    // Reads the multidb mode entries from global.ini on every configuration layer that defines
    // one.
    final String statement = "select layer_name, value from \"PUBLIC\".\"M_INIFILE_CONTENTS\" where file_name='global.ini' and section='multidb' and key='mode'";
    String mode = null;
    DatabaseMode dbMode = null;
    TreeMap<Integer, String> configMap = new TreeMap<Integer, String>(); // contains multidb configuration statements
                                                                         // identified by layer number

    PreparedStatement prepStmt = this.prepareSQLCommand(statement);
    ResultSet resultSet = null;
    Map<String, Integer> map = new HashMap<String, Integer>();
    // Layers are ranked so that a more specific layer overrides a broader one; the TreeMap sorts
    // by rank and lastKey picks the highest.
    map.put("DEFAULT", 1);
    map.put("SYSTEM", 2);
    map.put("DATABASE", 3);
    map.put("HOST", 4);

    try {
      // The statement comes from prepareSQLCommand and is closed quietly here, which leaves the
      // connection open.
      resultSet = prepStmt.executeQuery();
      String layer_name = null;
      String value = null;
      while (resultSet.next()) {
        layer_name = resultSet.getString(1);
        value = resultSet.getString(2);
        configMap.put(map.get(layer_name), value);
      }
    } catch (SQLException e) {
      LogFactory.writeLogEntry(getClass(), "Error determining database mode with statement: " + statement
          + " message: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");
      throw new HdbException(e);
    } finally {
      IOUtils.closeQuietly(resultSet);
      IOUtils.closeQuietly(prepStmt);
    }

    // is dbmode set via sql?
    if (configMap.size() > 0) {
      // With DEFAULT=singledb and SYSTEM=multidb, lastKey is 2, so "multidb" wins and the result
      // is MULTIPLE; a value other than singledb or multidb, compared ignoring case, throws.
      mode = configMap.get(configMap.lastKey());
      if (("singledb").equalsIgnoreCase(mode)) {
        dbMode = DatabaseMode.SINGLE;
      } else if (("multidb").equalsIgnoreCase(mode)) {
        dbMode = DatabaseMode.MULTIPLE;
      } else {
        throw new HdbException("Could not determine db mode via sql. Found db mode: " + mode);
      }
    } else { // set dbmode to a default value 'singledb'
      // No row for the setting means SINGLE.
      dbMode = DatabaseMode.SINGLE;
      LogFactory.writeLogEntry(getClass(), "no multidb configuration section found -> set db mode to " + dbMode);
    }
    return dbMode;
  }

  /**
   * Sets database mode and database connection port (3x13 for multitenant or 3x15 for singletenant)
   * 
   * @return true if database mode is multitenant otherwise false
   */
  public boolean isMultiDB() {
    // Installs the dummy user when none is set, so the probing connect in getDatabaseMode can log
    // and authenticate.
    if (!isConnectUserSet) {
      setDummyConnectUser();
    }
    return this.getDatabaseMode().equals(DatabaseMode.MULTIPLE);
  }

  /**
   * returns fake connection
   * 
   * @return value of isFakeConnection
   */
  public boolean isFakeConnection() {
    return isFakeConnection;
  }

  /**
   * setter for isFakeConnection
   * 
   * @param value
   */
  public void setFakeConnection(boolean value) {
    isFakeConnection = value;
  }

  /**
   * Uses the same tolerant connect as getDatabaseMode; the result is false only after some connect
   * hit a database-not-exists error.
   */
  public boolean doesTenantExist() {
    try {
      getConnection();
    } catch (HdbException e) {
      if (e.testDatabaseNotExists() || e.testInvalidUsernameOrPassword()
          || e.testSQLNonTransientConnectionException()) {
        // nothing to do: doesDatabaseExist parameter is set accordingly by connect
      } else {
        throw new HdbException(e);
      }
    }
    return this.doesDatabaseExist;
  }

  public boolean isConnectedToSystemDB() {
    // Judged from the configured SID alone, not from the server the connection actually reached.
    return database.getSid().isSystemDB();
  }

  /**
   * Closing makes the next getConnection build its URL from the new SID; an equal SID keeps the
   * open connection.
   */
  public void setSid(Sid newSid) {
    final Sid lastSid = database.getSid();
    if (!lastSid.equals(newSid)) {
      localLogger("Last database Sid: " + lastSid + ", New database Sid: " + newSid);
      closeConnection();
      database.setSid(newSid);
    }
  }

  public DatabaseUser getConnectUser() {
    return this.connectUser;
  }

  /**
   * Returns the previous user, possibly null, so the caller can restore it; setConnectUser may
   * close the open connection when the name changes.
   */
  private DatabaseUser setDummyConnectUser() {
    DatabaseUser originalConnectUser = getConnectUser();
    DatabaseSqlUser user = DatabaseSqlUserFactory
        .getUser(new DatabaseSqlUserName("_SYS_DUMMY_"), PasswordFactory.getDatabaseSqlUserPassword("dummy"));
    setConnectUser(user);
    return originalConnectUser;
  }

  public String getUrl() {
    return this.connectUrl;
  }

  public int getDbVersion() {
    return this.dbVersion;
  }

  /**
   * Overrides the metadata value that every isHANA... and supports_... check reads.
   */
  public void setDbVersion(int dbVersion) {
    this.dbVersion = dbVersion;
  }

  public String getPort() {
    return this.port;
  }

  public String getSystemdbPort() {
    // Returns this.port only when the last URL addressed a database by name, as the URLs built by
    // connectToTenant do.
    if (this.getUrl().contains("databaseName=")) {
      return this.getPort();
    } else {
      localLogger("getSystemdbPort: no SYSTEMDB port in connection found, returning null.");
      return null;
    }

  }

  public boolean isHANA4() {
    return this.dbVersion == 4;
  }

  public boolean isHANA4orNewer() {
    return this.dbVersion >= 4;
  }

  public boolean isHANA2() {
    return this.dbVersion == 2;
  }

  public boolean isHANA2orNewer() {
    return this.dbVersion >= 2;
  }

  public boolean supports_USER_GROUPS() {
    return isProductVersionEqualOrGreaterThan("2.00.020");
  }

  public boolean supports_NO_GRANT_TO_CREATOR() {
    return isSP03orNewer();
  }

  public boolean supports_M_EFFECTIVE_PASSWORD_POLICY() {
    return isSP03orNewer();
  }

  public boolean isSP03orNewer() {
    return isProductVersionEqualOrGreaterThan("2.00.030");
  }

  public boolean supports_NO_FORCE_FIRST_PASSWORD_CHANGE() {
    return isHANA2orNewer();
  }

  // compare product version with given version
  // returns true if current product version is equal or higher than the given version
  public boolean isProductVersionEqualOrGreaterThan(String version) {
    // Before the first connect versionString is null, so every product-version check is false.
    if (null == versionString || versionString.isEmpty()) {
      return false;
    }
    String[] currentRelease = versionString.split("[ ]")[0].split("[.]");
    String[] minRelease = version.split("[ ]")[0].split("[.]");
    for (int i = 0; i < minRelease.length; i++) {
      if (i == currentRelease.length) {
        return false;
      }
      // Segments are compared as integers, so "045" and "45" are equal; a non-numeric segment
      // makes parseInt throw NumberFormatException.
      if (Integer.parseInt(currentRelease[i]) > Integer.parseInt(minRelease[i])) {
        return true;
      }
      if (Integer.parseInt(currentRelease[i]) < Integer.parseInt(minRelease[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Requires version 2.00.060 or later and then reads the communication section of global.ini
   * through this same connection and connect user.
   */
  public boolean supportsClientPKI() {
    // client PKI is supported for HANA 2 SP06 and higher
    if (this.isProductVersionEqualOrGreaterThan("2.00.060")) {
      // Further checks on the database side
      DatabaseConfiguration config = new DatabaseConfiguration(this, this.connectUser, ConfigFileName.GLOBAL_INI);
      DatabaseConfigurationSection section = config.getSection("communication");
      String sslclientpki = section.getParameterValue("sslclientpki");
      LogFactory.writeLogEntry(getClass(), "Checking sslclientpki configuration:" + sslclientpki);
      // Only the exact lowercase value "on" counts; a missing parameter gives false.
      return "on".equals(sslclientpki);
    }
    return false;
  }

  public boolean isLogging() {
    return logging;
  }

  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  public void waitForPKI() {
    // Up to 60 attempts, with the first one immediate and 30 seconds before each later one, which
    // adds up to 59 sleeps or 29.5 minutes; the loop ends as soon as a connection is open.
    int retry = 1;    
    // try up to 30 minutes (every 30 seconds) to establish a connection
    do {
      try {
        if (retry>1) Thread.sleep(30000);
        LogFactory.writeLogEntry(getClass(), "Check connection with encryption try #"+retry);
        // Only an HdbException whose message contains "unrecognized_name" leads to another
        // attempt; any other connect error, or an interrupt during the sleep, ends the loop.
        createConnection();
      } catch (InterruptedException e1) {
        e1.printStackTrace();
        break;
      }
      catch (HdbException e) {
        // unrecognized_name Error -> retry, otherwise immediate break
        if (e.getMessage()!=null && e.getMessage().indexOf("unrecognized_name") != -1) {
          // retry after 30 secs
        }
        else {
          // break on other errors
          break;
        }
      }
    } while (++retry <= 60 && isClosed()==true);        
  }

}
