/*
 * Stand-in for the database server (README, "Stand-ins"): keeps each database of the landscape
 * as an H2 file database under $HDB_STUB_HOME/hdb (or -Dhdb.stub.home, default ./hdbstub).
 */
package stubs.hdb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Opens the H2 database of a database as one of its users; creates it from seed.sql on first use.
 */
final class Store {

  /**
   * Column names of the system views that H2 takes as keywords; no trace file of every failed logon;
   * a second process (the hdbsql stand-in) reaches a database another one holds open over loopback.
   */
  private static final String SETTINGS = ";NON_KEYWORDS=VALUE,KEY,OFFSET,SECTION,TIME,USER;TRACE_LEVEL_FILE=0;AUTO_SERVER=TRUE";

  private static final String ENGINE = "stubs.hdb.engine";

  private Store() {
  }

  static File home() {
    String home = System.getProperty("hdb.stub.home", System.getenv("HDB_STUB_HOME"));
    return new File(home == null ? "hdbstub" : home, "hdb").getAbsoluteFile();
  }

  static Landscape landscape() {
    return new Landscape(new File(home(), "landscape.properties"));
  }

  /**
   * One H2 engine per JVM: every driver class loader the program makes shares the one that came
   * first, so that two of them never open the same file.
   */
  private static Driver engine() {
    Properties properties = System.getProperties();
    synchronized (properties) {
      if (!(properties.get(ENGINE) instanceof Driver)) {
        properties.put(ENGINE, new org.h2.Driver());
      }
      return (Driver) properties.get(ENGINE);
    }
  }

  private static File file(String database) {
    return new File(home(), database + ".mv.db");
  }

  /** Logs on to the database as the user; H2 checks the password. */
  static Connection open(Landscape landscape, String database, String user, String password) throws SQLException {
    if (!file(database).exists()) {
      create(landscape, database);
    }
    Properties properties = new Properties();
    properties.setProperty("user", user);
    properties.setProperty("password", password);
    return engine().connect("jdbc:h2:" + new File(home(), database).getPath() + SETTINGS + ";IFEXISTS=TRUE", properties);
  }

  /**
   * Creates the database with its user SYSTEM and runs seed.sql with the landscape's values as @variables;
   * the trace files go to the subdirectory trace of the state directory.
   */
  private static synchronized void create(Landscape landscape, String database) throws SQLException {
    if (file(database).exists()) {
      return;
    }
    new File(home(), "trace").mkdirs();
    Properties properties = new Properties();
    properties.setProperty("user", "SYSTEM");
    properties.setProperty("password", landscape.password(database));
    try (Connection connection = engine().connect("jdbc:h2:" + new File(home(), database).getPath() + SETTINGS, properties)) {
      String[][] variables = {
          { "SID", landscape.sid() }, { "DATABASE_NAME", database }, { "HOST", landscape.host() },
          { "VERSION", landscape.version() }, { "INSTANCE", landscape.instance() },
          { "SQL_PORT", String.valueOf(landscape.port(database)) },
          { "SERVICE_PORT", String.valueOf(landscape.servicePort(database)) },
          { "SERVICE_NAME", "SYSTEMDB".equals(database) ? "nameserver" : "indexserver" },
          { "MULTIDB_MODE", landscape.isMultiple() ? "multidb" : "singledb" }, { "STATE_DIR", home().getPath() },
          { "LIVECACHE_STORE", landscape.liveCacheStore() } };
      for (String[] variable : variables) {
        try (PreparedStatement statement = connection.prepareStatement("SET @" + variable[0] + " = ?")) {
          statement.setString(1, variable[1]);
          statement.execute();
        }
      }
      try (Statement statement = connection.createStatement()) {
        for (String sql : seed("SYSTEMDB".equals(database))) {
          statement.execute(sql);
        }
        List<String> names = new ArrayList<>();
        try (ResultSet tables = statement.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SYS'")) {
          while (tables.next()) {
            names.add(tables.getString(1));
          }
        }
        for (String name : names) {
          statement.execute("CREATE VIEW PUBLIC.\"" + name + "\" AS SELECT * FROM SYS.\"" + name + "\"");
        }
      }
      if ("SYSTEMDB".equals(database)) {
        for (String tenant : landscape.databases()) {
          addTenantRows(connection, landscape, tenant);
        }
      }
      // scale-out: each worker host as the host, with a slave service of each database
      List<String> copies = new ArrayList<>(List.of("INSERT INTO SYS.M_LANDSCAPE_HOST_CONFIGURATION SELECT ?, HOST_ACTIVE, "
          + "HOST_STATUS, 'SLAVE', 'SLAVE', INDEXSERVER_CONFIG_ROLE, 'SLAVE' FROM SYS.M_LANDSCAPE_HOST_CONFIGURATION WHERE HOST = ?",
          "INSERT INTO SYS.M_HOST_INFORMATION SELECT ?, KEY, VALUE FROM SYS.M_HOST_INFORMATION WHERE HOST = ?",
          "INSERT INTO SYS.M_SERVICES SELECT ?, PORT, SERVICE_NAME, SQL_PORT, ACTIVE_STATUS, 'SLAVE' FROM SYS.M_SERVICES WHERE HOST = ?"));
      if ("SYSTEMDB".equals(database)) {
        copies.add("INSERT INTO SYS_DATABASES.M_SERVICES SELECT DATABASE_NAME, ?, PORT, SERVICE_NAME, SQL_PORT, ACTIVE_STATUS, "
            + "'SLAVE' FROM SYS_DATABASES.M_SERVICES WHERE HOST = ?");
      }
      for (String worker : landscape.workers()) {
        for (String sql : copies) {
          try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, worker);
            statement.setString(2, landscape.host());
            statement.execute();
          }
        }
      }
    }
  }

  /** The rows of a database in SYSTEMDB's M_DATABASES and SYS_DATABASES.M_SERVICES. */
  static void addTenantRows(Connection systemdb, Landscape landscape, String database) throws SQLException {
    try (PreparedStatement statement = systemdb.prepareStatement("INSERT INTO SYS.M_DATABASES VALUES (?, '', 'YES')")) {
      statement.setString(1, database);
      statement.execute();
    }
    try (PreparedStatement statement = systemdb.prepareStatement(
        "INSERT INTO SYS_DATABASES.M_SERVICES VALUES (?, ?, ?, ?, ?, 'YES', 'MASTER')")) {
      statement.setString(1, database);
      statement.setString(2, landscape.host());
      statement.setInt(3, landscape.servicePort(database));
      statement.setString(4, "SYSTEMDB".equals(database) ? "nameserver" : "indexserver");
      statement.setInt(5, landscape.port(database));
      statement.execute();
    }
  }

  /** The statements of seed.sql: "--" lines dropped, split at ";" ending a line; those after "-- SYSTEMDB only" for SYSTEMDB. */
  private static List<String> seed(boolean systemdb) {
    try (InputStream in = Store.class.getResourceAsStream("seed.sql")) {
      List<String> statements = new ArrayList<>();
      StringBuilder statement = new StringBuilder();
      for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
        if (line.startsWith("-- SYSTEMDB only") && !systemdb) {
          break;
        }
        if (line.trim().startsWith("--")) {
          continue;
        }
        statement.append(line).append('\n');
        if (line.trim().endsWith(";")) {
          statements.add(statement.toString().trim().replaceAll(";$", ""));
          statement.setLength(0);
        }
      }
      return statements;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  static void delete(String database) {
    file(database).delete();
  }

  static boolean rename(String database, String newName) {
    return file(database).renameTo(file(newName));
  }

  static boolean exists(String database) {
    return file(database).exists();
  }
}
