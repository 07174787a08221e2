/*
 * Stand-in for the database server (README, "Stand-ins"): the landscape it plays, read from
 * <state dir>/landscape.properties, which is copied from stubs/hdb/landscape.properties on first use.
 */
package stubs.hdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * System id, instance number, host, container mode, product version and the databases with their
 * SQL ports and SYSTEM passwords. "NN" in a port stands for the instance number.
 */
final class Landscape {

  private final File file;
  private final Properties properties = new Properties();

  Landscape(File file) {
    this.file = file;
    try {
      if (!file.exists()) {
        file.getParentFile().mkdirs();
        try (InputStream in = Landscape.class.getResourceAsStream("landscape.properties")) {
          java.nio.file.Files.copy(in, file.toPath());
        }
      }
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  String sid() {
    return properties.getProperty("sid");
  }

  String instance() {
    return properties.getProperty("instance");
  }

  String host() {
    return properties.getProperty("host");
  }

  String version() {
    return properties.getProperty("version");
  }

  /** The other hosts of a scale-out system (workers=h2,h3), none by default. */
  List<String> workers() {
    List<String> workers = new ArrayList<>();
    for (String worker : properties.getProperty("workers", "").split(",")) {
      if (!worker.isBlank()) {
        workers.add(worker.trim());
      }
    }
    return workers;
  }

  /** The liveCache store of the volume of each database (SHARED, EXCLUSIVE), NO for none. */
  String liveCacheStore() {
    return properties.getProperty("livecache_store", "NO");
  }

  boolean isMultiple() {
    return "multiple".equals(properties.getProperty("mode"));
  }

  /** The databases in the order of the landscape file, SYSTEMDB first on a multiple-container system. */
  List<String> databases() {
    List<String> databases = new ArrayList<>();
    for (String database : properties.getProperty("databases", "").split(",")) {
      if (!database.isBlank()) {
        databases.add(database.trim());
      }
    }
    return databases;
  }

  /** The database of that name, whatever its case, or null. */
  String find(String name) {
    for (String database : databases()) {
      if (database.equalsIgnoreCase(name)) {
        return database;
      }
    }
    return null;
  }

  /** The database that answers on that SQL port, or null. */
  String databaseAt(int port) {
    for (String database : databases()) {
      if (port(database) == port) {
        return database;
      }
    }
    return null;
  }

  int port(String database) {
    return Integer.parseInt(properties.getProperty("port." + database).replace("NN", instance()));
  }

  String password(String database) {
    return properties.getProperty("password." + database);
  }

  /** The port of a service of the database: nameserver 3NN01 for SYSTEMDB, 3NN03 for 3NN15, else SQL port - 1. */
  int servicePort(String database) {
    int sqlPort = port(database);
    if ("SYSTEMDB".equals(database)) {
      return sqlPort - 12;
    }
    return sqlPort % 100 == 15 ? sqlPort - 12 : sqlPort - 1;
  }

  /** The first free tenant SQL port 3NN41, 3NN44, ... */
  int nextPort() {
    int port = Integer.parseInt("3" + instance() + "41");
    while (databaseAt(port) != null) {
      port += 3;
    }
    return port;
  }

  void setPassword(String database, String password) {
    properties.setProperty("password." + database, password);
    save();
  }

  void add(String database, int port, String password) {
    properties.setProperty("databases", String.join(",", databases()) + "," + database);
    properties.setProperty("port." + database, String.valueOf(port));
    properties.setProperty("password." + database, password);
    save();
  }

  void remove(String database) {
    List<String> databases = databases();
    databases.remove(database);
    properties.setProperty("databases", String.join(",", databases));
    properties.remove("port." + database);
    properties.remove("password." + database);
    save();
  }

  void rename(String database, String newName) {
    List<String> databases = databases();
    databases.set(databases.indexOf(database), newName);
    properties.setProperty("databases", String.join(",", databases));
    properties.setProperty("port." + newName, properties.getProperty("port." + database));
    properties.setProperty("password." + newName, properties.getProperty("password." + database));
    properties.remove("port." + database);
    properties.remove("password." + database);
    save();
  }

  private void save() {
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, "Stand-in landscape of the database server (stubs.hdb)");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
