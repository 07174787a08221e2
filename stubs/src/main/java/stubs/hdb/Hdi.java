/*
 * Stand-in for the database server (README, "Stand-ins"): the procedures of the HDI container
 * service, in _SYS_DI, in a container group's API schema _SYS_DI#<group> and in a container's API
 * schema <container>#DI, called by the rules of Rules.
 */
package stubs.hdb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The groups and containers are rows of _SYS_DI.M_ALL_CONTAINER_GROUPS and M_ALL_CONTAINERS
 * (seed.sql); a group has the schema _SYS_DI#group with the view M_CONTAINERS, a container the
 * schemas container and container#DI. API privileges are rows of SYS.GRANTED_PRIVILEGES granted by
 * _SYS_DI: on the procedures of those schemas, or on the schema itself where the object is empty.
 * A procedure of a group or container schema runs only for a user with EXECUTE on it, and any of
 * them only while the database has an active diserver service (SYS.M_SERVICES). The files of
 * a container's work and deployed file systems are rows of _SYS_DI.CONTAINER_FILES.
 *
 * <p>Each call sets OUT parameter 1 to the return code (0, or -1 with an ERROR message), 2 to a
 * request id and hands back the messages as its result set (REQUEST_ID, SEVERITY, MESSAGE);
 * READ_DEPLOYED hands back the deployed files (PATH, CONTENT) instead.
 */
final class Hdi {

  private static final String GRANT_PRIVILEGE = "INSERT INTO SYS.GRANTED_PRIVILEGES VALUES (?, 'USER', '_SYS_DI', ?, ?, ?, ?, 'FALSE')";

  private static final String REVOKE_PRIVILEGE = "DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND GRANTOR = '_SYS_DI' "
      + "AND SCHEMA_NAME = ? AND COALESCE(OBJECT_NAME, '') = ? AND PRIVILEGE = ?";

  private static final String CONTAINER_OF_GROUP = "SELECT CONTAINER_NAME FROM _SYS_DI.M_ALL_CONTAINERS "
      + "WHERE CONTAINER_NAME = ? AND CONTAINER_GROUP_NAME = ?";

  private Hdi() {
  }

  /** CALL _SYS_DI.procedure(...): the container groups. */
  static void sysDi(Call c) throws SQLException {
    if (!diserverRuns(c)) {
      return;
    }
    List<String> args = args(c);
    String group = args.get(0);
    boolean exists = c.value("SELECT CONTAINER_GROUP_NAME FROM _SYS_DI.M_ALL_CONTAINER_GROUPS WHERE CONTAINER_GROUP_NAME = ?",
        group) != null;
    switch (procedure(c)) {
    case "CREATE_CONTAINER_GROUP":
      if (exists) {
        done(c, -1, "container group " + group + " already exists");
        return;
      }
      c.update("INSERT INTO _SYS_DI.M_ALL_CONTAINER_GROUPS VALUES (?, ?, CURRENT_TIMESTAMP)", group, c.user());
      c.update("CREATE SCHEMA " + Call.quote("_SYS_DI#" + group));
      c.update("CREATE VIEW " + Call.quote("_SYS_DI#" + group) + ".M_CONTAINERS AS SELECT CONTAINER_NAME, CREATE_USER_NAME, "
          + "CREATE_TIMESTAMP_UTC FROM _SYS_DI.M_ALL_CONTAINERS WHERE CONTAINER_GROUP_NAME = '" + group.replace("'", "''") + "'");
      done(c, 0, "container group " + group + " created");
      return;
    case "DROP_CONTAINER_GROUP":
      if (!exists) {
        done(c, -1, "container group " + group + " does not exist");
      } else if (c.value("SELECT COUNT(*) FROM _SYS_DI.M_ALL_CONTAINERS WHERE CONTAINER_GROUP_NAME = ?", group).equals("0")) {
        c.update("DELETE FROM _SYS_DI.M_ALL_CONTAINER_GROUPS WHERE CONTAINER_GROUP_NAME = ?", group);
        c.update("DROP SCHEMA " + Call.quote("_SYS_DI#" + group) + " CASCADE");
        c.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE SCHEMA_NAME = ?", "_SYS_DI#" + group);
        done(c, 0, "container group " + group + " dropped");
      } else {
        done(c, -1, "container group " + group + " still has containers");
      }
      return;
    case "GRANT_CONTAINER_GROUP_API_PRIVILEGES":
      if (!exists) {
        done(c, -1, "container group " + group + " does not exist");
        return;
      }
      grant(c, "_SYS_DI#" + group, privileges(args.get(1)), true);
      done(c, 0, "API privileges on container group " + group + " granted");
      return;
    default:
      throw unknown(c);
    }
  }

  /** CALL _SYS_DI#group.procedure(...): the containers of the group. */
  static void group(Call c) throws SQLException {
    String group = c.group("group");
    String schema = "_SYS_DI#" + group;
    if (c.value("SELECT CONTAINER_GROUP_NAME FROM _SYS_DI.M_ALL_CONTAINER_GROUPS WHERE CONTAINER_GROUP_NAME = ?", group) == null) {
      throw new SQLException("[362]: invalid schema name: " + schema, "HY000", 362);
    }
    requireExecute(c, schema);
    if (!diserverRuns(c)) {
      return;
    }
    List<String> args = args(c);
    String container = args.get(0);
    boolean inGroup = c.value(CONTAINER_OF_GROUP, container, group) != null;
    switch (procedure(c)) {
    case "CREATE_CONTAINER":
      if (c.value("SELECT CONTAINER_NAME FROM _SYS_DI.M_ALL_CONTAINERS WHERE CONTAINER_NAME = ?", container) != null) {
        done(c, -1, "container " + container + " already exists");
        return;
      }
      c.update("INSERT INTO _SYS_DI.M_ALL_CONTAINERS VALUES (?, ?, ?, CURRENT_TIMESTAMP)", container, group, c.user());
      c.update("CREATE SCHEMA " + Call.quote(container));
      c.update("CREATE SCHEMA " + Call.quote(container + "#DI"));
      // the creator administers the container
      grant(c, container + "#DI", "SELECT CAST(? AS VARCHAR) AS PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME "
          + "FROM _SYS_DI.T_DEFAULT_CONTAINER_ADMIN_PRIVILEGES", true, c.user());
      done(c, 0, "container " + container + " created");
      return;
    case "DROP_CONTAINER":
      if (!inGroup) {
        done(c, -1, "container " + container + " does not exist in container group " + group);
        return;
      }
      c.update("DELETE FROM _SYS_DI.M_ALL_CONTAINERS WHERE CONTAINER_NAME = ?", container);
      c.update("DELETE FROM _SYS_DI.CONTAINER_FILES WHERE CONTAINER_NAME = ?", container);
      c.update("DROP SCHEMA " + Call.quote(container) + " CASCADE");
      c.update("DROP SCHEMA " + Call.quote(container + "#DI") + " CASCADE");
      c.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE SCHEMA_NAME IN (?, ?)", container, container + "#DI");
      c.update("DELETE FROM SYS.GRANTED_ROLES WHERE ROLE_NAME LIKE ?", container.replace("%", "\\%").replace("_", "\\_") + "::%");
      done(c, 0, "container " + container + " dropped");
      return;
    case "GRANT_CONTAINER_GROUP_API_PRIVILEGES":
      grant(c, schema, privileges(args.get(0)), true);
      done(c, 0, "API privileges on container group " + group + " granted");
      return;
    case "GRANT_CONTAINER_API_PRIVILEGES":
    case "REVOKE_CONTAINER_API_PRIVILEGES":
      if (!inGroup) {
        done(c, -1, "container " + container + " does not exist in container group " + group);
        return;
      }
      boolean isGrant = procedure(c).startsWith("GRANT");
      grant(c, container + "#DI", privileges(args.get(1)), isGrant);
      done(c, 0, "API privileges on container " + container + (isGrant ? " granted" : " revoked"));
      return;
    case "GRANT_CONTAINER_SUPPORT_PRIVILEGE":
      if (!inGroup) {
        done(c, -1, "container " + container + " does not exist in container group " + group);
        return;
      }
      String privilege = args.get(1).toUpperCase(Locale.ENGLISH);
      c.update(REVOKE_PRIVILEGE, args.get(2), container, "", privilege);
      c.update(GRANT_PRIVILEGE, args.get(2), "SCHEMA", container, null, privilege);
      done(c, 0, "support privilege " + privilege + " on container " + container + " granted to " + args.get(2));
      return;
    default:
      throw unknown(c);
    }
  }

  /** CALL container#DI.procedure(...): the files and roles of the container. */
  static void container(Call c) throws SQLException {
    String container = c.group("container");
    String schema = container + "#DI";
    if (c.value("SELECT CONTAINER_NAME FROM _SYS_DI.M_ALL_CONTAINERS WHERE CONTAINER_NAME = ?", container) == null) {
      throw new SQLException("[362]: invalid schema name: " + schema, "HY000", 362);
    }
    requireExecute(c, schema);
    if (!diserverRuns(c)) {
      return;
    }
    List<String> args = args(c);
    switch (procedure(c)) {
    case "WRITE":
      int written = copy(c, container, "work", "SELECT PATH, CONTENT FROM " + table(args.get(0)));
      done(c, 0, written + " file(s) written to the work file system of container " + container);
      return;
    case "MAKE":
      List<String> missing = paths(c, "SELECT PATH FROM " + table(args.get(0)) + " WHERE PATH NOT IN (SELECT PATH FROM "
          + "_SYS_DI.CONTAINER_FILES WHERE CONTAINER_NAME = ? AND FILESYSTEM = 'work')", container);
      if (!missing.isEmpty()) {
        done(c, -1, "not in the work file system of container " + container + ": " + String.join(", ", missing));
        return;
      }
      for (String path : paths(c, "SELECT PATH FROM " + table(args.get(1)))) {
        c.update("DELETE FROM _SYS_DI.CONTAINER_FILES WHERE CONTAINER_NAME = ? AND FILESYSTEM = 'deployed' AND PATH = ?", container,
            path);
      }
      int deployed = copy(c, container, "deployed", "SELECT PATH, CONTENT FROM _SYS_DI.CONTAINER_FILES WHERE CONTAINER_NAME = ? "
          + "AND FILESYSTEM = 'work' AND PATH IN (SELECT PATH FROM " + table(args.get(0)) + ")", container);
      done(c, 0, deployed + " file(s) deployed in container " + container);
      return;
    case "READ_DEPLOYED":
      // the paths asked for, or all; a folder (ending with "/") stands for everything below it
      PreparedStatement files = c.connection().prepareStatement("SELECT F.PATH, F.CONTENT FROM _SYS_DI.CONTAINER_FILES F "
          + "WHERE F.CONTAINER_NAME = ? AND F.FILESYSTEM = 'deployed' AND (NOT EXISTS (SELECT 1 FROM " + table(args.get(0)) + ") "
          + "OR EXISTS (SELECT 1 FROM " + table(args.get(0)) + " P WHERE F.PATH = P.PATH OR (RIGHT(P.PATH, 1) = '/' "
          + "AND F.PATH LIKE P.PATH || '%'))) ORDER BY F.PATH");
      files.setString(1, container);
      c.out(1, 0);
      c.out(2, requestId());
      c.result = files.executeQuery();
      return;
    case "CONFIGURE_LIBRARIES":
      c.accept();
      done(c, 0, "libraries of container " + container + " configured");
      return;
    case "GRANT_CONTAINER_SCHEMA_ROLES":
      for (String[] row : rows(c, "SELECT PRINCIPAL_NAME, ROLE_NAME FROM " + table(args.get(0)))) {
        String role = container + "::" + row[1];
        c.update("DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND ROLE_NAME = ?", row[0], role);
        c.update("INSERT INTO SYS.GRANTED_ROLES VALUES (?, 'USER', ?, '_SYS_DI', 'FALSE')", row[0], role);
      }
      done(c, 0, "schema roles of container " + container + " granted");
      return;
    default:
      throw unknown(c);
    }
  }

  /**
   * ALTER DATABASE tenant ADD 'service' [AT LOCATION 'host[:port]'] on SYSTEMDB: the service runs in
   * the tenant, on that host (else the master host) and port (else the one after the tenant's last
   * one), with no SQL port.
   */
  static void addService(Call c) throws SQLException {
    String database = c.database("database");
    String[] location = c.group("location") == null ? new String[0] : c.text("location").split(":");
    String host = location.length > 0 ? location[0] : c.landscape().host();
    String port = location.length > 1 ? location[1]
        : c.value("SELECT MAX(PORT) + 1 FROM SYS_DATABASES.M_SERVICES WHERE DATABASE_NAME = ?", database);
    c.update("INSERT INTO SYS_DATABASES.M_SERVICES VALUES (?, ?, ?, ?, 0, 'YES', 'NONE')", database, host,
        Integer.parseInt(port), c.text("service"));
    c.updateIn(database, "INSERT INTO SYS.M_SERVICES VALUES (?, ?, ?, 0, 'YES', 'NONE')", host,
        Integer.parseInt(port), c.text("service"));
  }

  /**
   * After a configuration change: daemon.ini [service] instances = n starts the service of this
   * database (n &gt; 0) or stops it (0), as a row of SYS.M_SERVICES.
   */
  static void daemon(Call c) throws SQLException {
    if (!"daemon.ini".equalsIgnoreCase(c.text("file")) || !"instances".equalsIgnoreCase(c.text("key"))) {
      return;
    }
    String service = c.text("section");
    c.update("DELETE FROM SYS.M_SERVICES WHERE SERVICE_NAME = ?", service);
    if (!c.text("value").trim().matches("0*")) {
      c.update("INSERT INTO SYS.M_SERVICES SELECT HOST, MAX(PORT) + 1, ?, 0, 'YES', 'NONE' FROM SYS.M_SERVICES GROUP BY HOST",
          service);
    }
  }

  /**
   * Grants (or revokes) the API privileges of the rows PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME
   * of the query: on the schema where the object is empty, on schema.object where it is qualified,
   * else on the object in the API schema.
   */
  private static void grant(Call c, String schema, String query, boolean grant, Object... values) throws SQLException {
    for (String[] row : rows(c, query, values)) {
      String object = row[2] == null ? "" : row[2].trim();
      String objectSchema = schema;
      int dot = object.lastIndexOf('.');
      if (dot > 0) {
        objectSchema = object.substring(0, dot);
        object = object.substring(dot + 1);
      }
      String privilege = row[1].toUpperCase(Locale.ENGLISH);
      c.update(REVOKE_PRIVILEGE, row[0], objectSchema, object, privilege);
      if (grant) {
        c.update(GRANT_PRIVILEGE, row[0], object.isEmpty() ? "SCHEMA" : "OBJECT", objectSchema, object.isEmpty() ? null : object,
            privilege);
      }
    }
  }

  /** SQL error 258 unless the user, or a role of it, has EXECUTE on the procedure or its schema. */
  private static void requireExecute(Call c, String schema) throws SQLException {
    String count = c.value("SELECT COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE PRIVILEGE = 'EXECUTE' AND SCHEMA_NAME = ? "
        + "AND (OBJECT_NAME = ? OR OBJECT_NAME IS NULL) AND (GRANTEE = ? OR GRANTEE IN (SELECT ROLE_NAME FROM SYS.GRANTED_ROLES "
        + "WHERE GRANTEE = ?))", schema, procedure(c), c.user(), c.user());
    if ("0".equals(count)) {
      throw new SQLException("[258]: insufficient privilege: Not authorized to execute " + schema + "." + procedure(c), "HY000",
          258);
    }
  }

  /** The HDI procedures run in the diserver service: without it, return code -1. */
  private static boolean diserverRuns(Call c) throws SQLException {
    if ("0".equals(c.value("SELECT COUNT(*) FROM SYS.M_SERVICES WHERE SERVICE_NAME = 'diserver' AND ACTIVE_STATUS = 'YES'"))) {
      done(c, -1, "the diserver service is not running");
      return false;
    }
    return true;
  }

  /** Replaces the files of the query's rows PATH, CONTENT in a file system of the container; returns their number. */
  private static int copy(Call c, String container, String filesystem, String query, Object... values) throws SQLException {
    List<Object[]> files = new ArrayList<>();
    try (PreparedStatement select = c.connection().prepareStatement(query)) {
      for (int i = 0; i < values.length; i++) {
        select.setObject(i + 1, values[i]);
      }
      try (ResultSet rows = select.executeQuery()) {
        while (rows.next()) {
          files.add(new Object[] { rows.getString(1), rows.getBytes(2) });
        }
      }
    }
    for (Object[] file : files) {
      c.update("DELETE FROM _SYS_DI.CONTAINER_FILES WHERE CONTAINER_NAME = ? AND FILESYSTEM = ? AND PATH = ?", container,
          filesystem, file[0]);
      c.update("INSERT INTO _SYS_DI.CONTAINER_FILES VALUES (?, ?, ?, ?)", container, filesystem, file[0], file[1]);
    }
    return files.size();
  }

  private static List<String> paths(Call c, String query, Object... values) throws SQLException {
    List<String> paths = new ArrayList<>();
    for (String[] row : rows(c, query, values)) {
      paths.add(row[0]);
    }
    return paths;
  }

  private static List<String[]> rows(Call c, String query, Object... values) throws SQLException {
    List<String[]> rows = new ArrayList<>();
    try (PreparedStatement select = c.connection().prepareStatement(query)) {
      for (int i = 0; i < values.length; i++) {
        select.setObject(i + 1, values[i]);
      }
      try (ResultSet result = select.executeQuery()) {
        int columns = result.getMetaData().getColumnCount();
        while (result.next()) {
          String[] row = new String[columns];
          for (int i = 0; i < columns; i++) {
            row[i] = result.getString(i + 1);
          }
          rows.add(row);
        }
      }
    }
    return rows;
  }

  /** Return code, request id and the message as the call's result set. */
  private static void done(Call c, int rc, String message) throws SQLException {
    long requestId = requestId();
    c.out(1, rc);
    c.out(2, requestId);
    PreparedStatement messages = c.connection().prepareStatement(
        "SELECT * FROM (VALUES (CAST(? AS BIGINT), CAST(? AS VARCHAR), CAST(? AS VARCHAR))) AS M(REQUEST_ID, SEVERITY, MESSAGE)");
    messages.setLong(1, requestId);
    messages.setString(2, rc < 0 ? "ERROR" : "INFO");
    messages.setString(3, message);
    c.result = messages.executeQuery();
  }

  private static long requestId() {
    return System.nanoTime() & 0xffffffL;
  }

  private static String procedure(Call c) {
    return c.name("procedure");
  }

  private static SQLException unknown(Call c) {
    return new SQLException("[328]: invalid name of function or procedure: " + procedure(c), "HY000", 328);
  }

  /** The rows PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME of a table argument of type TT_API_PRIVILEGES. */
  private static String privileges(String argument) {
    return "SELECT PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME FROM " + table(argument);
  }

  /** A table argument as H2 reads it: a local temporary #TABLE quoted, others as written. */
  private static String table(String argument) {
    return argument.startsWith("#") ? Call.quote(argument) : argument;
  }

  /** The arguments of the call: '...' strings without their quotes, others (names, ?, NULL) as written. */
  private static List<String> args(Call c) {
    List<String> args = new ArrayList<>();
    StringBuilder arg = new StringBuilder();
    String text = c.group("args");
    char quote = 0;
    boolean literal = false;
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (quote != 0) {
        if (ch == quote && i + 1 < text.length() && text.charAt(i + 1) == quote) {
          arg.append(ch);
          i++;
        } else if (ch == quote) {
          quote = 0;
        } else {
          arg.append(ch);
        }
      } else if (ch == '\'') {
        quote = ch;
        literal = true;
      } else if (ch == ',') {
        args.add(literal ? arg.toString() : arg.toString().trim());
        arg.setLength(0);
        literal = false;
      } else {
        arg.append(ch);
      }
    }
    args.add(literal ? arg.toString() : arg.toString().trim());
    return args;
  }
}
