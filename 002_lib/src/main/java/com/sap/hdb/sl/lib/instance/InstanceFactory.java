/*
 * Static entry points that turn parsed command-line parameters into Instance, Database and
 * LiveCache objects. getDatabaseInstance holds the main rules: it needs a host name plus either an
 * instance number or a port, then applies the optional SID, mode, system database port and
 * encryption settings. The live cache builder and the tenant-or-system-database lookup build on
 * it, the latter by getting a JDBC connection to decide which database to return.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class InstanceFactory {

  private InstanceFactory() {
    // static factory methods only, not instantiable
  }

  public static LiveCache getLiveCacheInstance(final CmdClazzParameterMap parameters) {
    Database database = getDatabaseInstance(parameters);
    // Only the number and host of the built database are passed on; SID and mode are read from the
    // map again, while the port and encryption settings stay on the Database object, which is not
    // returned.
    final LiveCache liveCache = new LiveCache(database.getNumber(), database.getHostname());
    if (parameters.containsKey(CmdClazzParameterName.DATABASE_SID)) {
      Sid sid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
      liveCache.setSid(sid);
    }
    if (parameters.containsKey(CmdClazzParameterName.DATABASE_MODE))
      liveCache.setDatabaseMode(Database.DatabaseMode.valueOf(
          parameters.get(CmdClazzParameterName.DATABASE_MODE).getValue()));
    return liveCache;
  }

  public static LiveCache getLiveCacheInstance(final InstanceNumber instanceNumber) {
    Database database = getDatabaseInstance(instanceNumber);
    // The database is used only to supply the number for the LiveCache.
    return new LiveCache(database.getNumber());
  }

  public static Instance getInstance(final CmdClazzParameterMap parameters) {
    Hostname hostname = new Hostname(parameters);
    // Both the host name entry and the instance number entry are read, so each must be in the map.
    InstanceNumber instanceNumber = new InstanceNumber(parameters);
    final Instance instance = new Instance(Instance.Type.HDB, instanceNumber);
    instance.setHostname(hostname);
    return instance;
  }

  public static Database getDatabaseInstance(final CmdClazzParameterMap parameters) {
    Hostname hostname = new Hostname(parameters);
    Database database = null;
    // An instance number takes precedence: with it, SID and port are optional extras; without it,
    // a port alone is enough, and with neither an HdbException is thrown.
    if (parameters.containsKey(CmdClazzParameterName.INSTANCE_NUMBER)) {
      database = new Database(new InstanceNumber(parameters));
      if (parameters.containsKey(CmdClazzParameterName.DATABASE_SID)) {
        Sid sid = new Sid(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
        database.setSid(sid);
      }
      if (parameters.containsKey(CmdClazzParameterName.PORT))
        database.setPort(parameters.get(CmdClazzParameterName.PORT).getValue());
    } else {
      if (parameters.containsKey(CmdClazzParameterName.PORT))
        database = new Database(new Port(parameters.get(CmdClazzParameterName.PORT).getValue()));
      else
        throw new HdbException(
            "Insufficient parameters to create Database object. Either database port or instance number and database SID are required;");
    }
    database.setHostname(hostname);
    // The mode text must match a DatabaseMode constant name exactly, otherwise Enum.valueOf throws
    // IllegalArgumentException.
    if (parameters.containsKey(CmdClazzParameterName.DATABASE_MODE))
      database.setDatabaseMode(Database.DatabaseMode.valueOf(
          parameters.get(CmdClazzParameterName.DATABASE_MODE).getValue()));
    if (parameters.containsKey(CmdClazzParameterName.SYSTEMDB_PORT))
      database.setSystemDBPort(parameters.get(CmdClazzParameterName.SYSTEMDB_PORT).getValue());
    // Encryption properties and the ENCRYPT_CHECK value are applied only if setEncrypt returns
    // true for the ENCRYPT value; when ENCRYPT is absent, properties are still applied on their
    // own.
    if (parameters.containsKey(CmdClazzParameterName.ENCRYPT)) {
      if (database.setEncrypt(parameters.get(CmdClazzParameterName.ENCRYPT).getValue())) {
        if (parameters.containsKey(CmdClazzParameterName.ENCRYPT_PROPS))
          database.setEncryptProperties(parameters.get(CmdClazzParameterName.ENCRYPT_PROPS).getValue());
        if (parameters.containsKey(CmdClazzParameterName.ENCRYPT_CHECK))
          database.setForceEncrypt(parameters.get(CmdClazzParameterName.ENCRYPT_CHECK).getValue());
      }
    } else if (parameters.containsKey(CmdClazzParameterName.ENCRYPT_PROPS))
      database.setEncryptProperties(parameters.get(CmdClazzParameterName.ENCRYPT_PROPS).getValue());
    return database;
  }

  public static Database getDatabaseInstance(final InstanceNumber instanceNumber) {
    return new Database(instanceNumber);
  }

  public static Instance getInstance(final Instance.Type instanceType, final InstanceNumber instanceNumber) {
    return new Instance(instanceType, instanceNumber);
  }

  public static Instance getInstance(final Instance.Type instanceType, final InstanceNumber instanceNumber,
      final HdbVersion hdbVersion, final Hostname hostname) {
    return new Instance(instanceType, instanceNumber, hdbVersion, hostname);
  }

  public static DatabaseTenant getDatabaseTenant(final Sid sid, final JdbcConnection connection) {
    return new DatabaseTenant(sid, connection);
  }

  public static Database getSystemDatabaseInstance(final CmdClazzParameterMap parameters) {
    Hostname hostname = new Hostname(parameters);
    InstanceNumber instanceNumber = new InstanceNumber(parameters);

    Database database = new Database(instanceNumber);

    // The system database is built by instance number in MULTIPLE mode with SID "SYSTEMDB"; the
    // PORT, SYSTEMDB_PORT, DATABASE_MODE and ENCRYPT_CHECK entries are not read here.
    database.setDatabaseMode(Database.DatabaseMode.MULTIPLE);

    if (parameters.containsKey(CmdClazzParameterName.ENCRYPT)) {
      if (database.setEncrypt(parameters.get(CmdClazzParameterName.ENCRYPT).getValue())) {
        if (parameters.containsKey(CmdClazzParameterName.ENCRYPT_PROPS))
          database.setEncryptProperties(parameters.get(CmdClazzParameterName.ENCRYPT_PROPS).getValue());
      }
    }

    database.setHostname(hostname);
    Sid sid = new Sid("SYSTEMDB");
    database.setSid(sid);

    return database;
  }

  /**
   * Creates the Database object from the parameters; on a multi-DB system whose tenant does not
   * exist, the system database is returned instead.
   *
   * @param parameters contains the command-line options specific for this Database
   * @return Database of systemdb, existing tenant, or new Database
   */
  public static Database getIfExistsDatabaseOrTenantOrSystemDB(final CmdClazzParameterMap parameters) {
    Database database = null;
    database = InstanceFactory.getDatabaseInstance(parameters);
    // A JDBC connection is obtained for the database built from the parameters, to ask whether the
    // system is multi-database and whether the tenant exists.
    final JdbcDriver jdbcDriver = new JdbcDriver(parameters);
    final JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
    if (connection.isMultiDB()) {
      if (!connection.doesTenantExist()) {
        // In that case the connection's user is switched to the system database's system user, and
        // a new SYSTEMDB object is returned in place of the tenant one; otherwise the first
        // database is returned.
        connection.setConnectUser(SystemDatabaseSystemUserFactory.getUser(parameters));
        database = InstanceFactory.getSystemDatabaseInstance(parameters);
      }
    }
    return database;
  }

}
