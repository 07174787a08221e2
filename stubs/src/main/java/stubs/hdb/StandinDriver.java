/*
 * Stand-in for the database server (README, "Stand-ins"): the JDBC driver of stubs/target/ngdbc.jar,
 * loaded as com.sap.db.jdbc.Driver. It hands the SQL to the H2 databases that Store keeps.
 */
package stubs.hdb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Takes jdbc:sap://host:port[;host:port...][?databaseName=NAME]. Any host name is this machine; the
 * port and databaseName pick the database of the landscape, the properties user and password log on.
 * Failures read as the program expects: "-813" for a port nobody answers on, "[2]" for an unknown
 * database, "[10]: authentication failed" for a wrong user, password or a deactivated user.
 */
public class StandinDriver implements Driver {

  private static final String PREFIX = "jdbc:sap://";

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String address = url.substring(PREFIX.length());
    String databaseName = null;
    int query = address.indexOf('?');
    if (query >= 0) {
      for (String option : address.substring(query + 1).split("&")) {
        String[] pair = option.split("=", 2);
        if (pair.length == 2 && "databaseName".equalsIgnoreCase(pair[0])) {
          databaseName = pair[1];
        }
      }
      address = address.substring(0, query);
    }
    String first = address.split("[;,/]")[0];
    int port = -1;
    try {
      port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
    } catch (NumberFormatException e) {
      // no port: nobody answers
    }
    Landscape landscape = Store.landscape();
    String database = landscape.databaseAt(port);
    if (database == null) {
      throw new SQLException("Cannot connect to " + first + ": connection refused, -813", "08001", -813);
    }
    if (databaseName != null) {
      database = landscape.find(databaseName);
      if (database == null) {
        throw new SQLException("[2]: database " + databaseName + " does not exist", "HY000", 2);
      }
    }
    String user = info.getProperty("user");
    String password = info.getProperty("password");
    if (user == null || password == null) {
      throw authenticationFailed();
    }
    user = user.toUpperCase(Locale.ENGLISH);
    Connection h2;
    try {
      h2 = Store.open(landscape, database, user, password);
    } catch (SQLException e) {
      if ("28000".equals(e.getSQLState())) {
        throw authenticationFailed();
      }
      throw e;
    }
    try (PreparedStatement statement = h2.prepareStatement("SELECT USER_DEACTIVATED FROM SYS.USERS WHERE USER_NAME = ?")) {
      statement.setString(1, user);
      try (ResultSet result = statement.executeQuery()) {
        if (result.next() && "TRUE".equalsIgnoreCase(result.getString(1))) {
          h2.close();
          throw authenticationFailed();
        }
      }
    }
    return new Session(h2, landscape, database, user).connection();
  }

  private static SQLException authenticationFailed() {
    return new SQLException("[10]: authentication failed", "28000", 10);
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
