/*
 * Stand-in for the database server (README, "Stand-ins"): the connection the driver hands out, an
 * H2 connection whose SQL goes through the rule table of Rules first.
 */
package stubs.hdb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One logged-on user of one database. Statements that a rule matches run its action; all others
 * go to H2, rewritten by Rules.rewrite. H2's "table not found" reads as error 259.
 */
final class Session {

  private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "executeUpdate", "executeLargeUpdate",
      "addBatch");

  final Connection h2;
  final Landscape landscape;
  final String database;
  final String user;

  Session(Connection h2, Landscape landscape, String database, String user) throws SQLException {
    this.h2 = h2;
    this.landscape = landscape;
    this.database = database;
    this.user = user;
    // the user's own schema first, as the database does
    StringBuilder path = new StringBuilder();
    try (PreparedStatement statement = h2.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?")) {
      statement.setString(1, user);
      try (ResultSet result = statement.executeQuery()) {
        if (result.next() && result.getInt(1) > 0) {
          path.append(Call.quote(user)).append(", ");
        }
      }
    }
    try (Statement statement = h2.createStatement()) {
      if (path.length() > 0) {
        statement.execute("SET SCHEMA " + Call.quote(user));
      }
      statement.execute("SET SCHEMA_SEARCH_PATH " + path + "SYS, PUBLIC");
    }
  }

  Connection connection() {
    return proxy(Connection.class, (proxy, method, args) -> {
      switch (method.getName()) {
      case "createStatement":
        return statement(Statement.class, (Statement) invoke(h2, method, args));
      case "prepareStatement":
      case "prepareCall":
        Rules.Match match = Rules.match((String) args[0]);
        if (match != null) {
          return proxy(method.getReturnType(), new RuleStatement(match));
        }
        args[0] = Rules.rewrite((String) args[0]);
        return statement(method.getReturnType(), (Statement) invoke(h2, method, args));
      case "getMetaData":
        return metaData((DatabaseMetaData) invoke(h2, method, args));
      default:
        return invoke(h2, method, args);
      }
    });
  }

  /** An H2 statement whose SQL text, where given, goes through the rules. */
  private Object statement(Class<?> type, Statement target) {
    Call[] last = new Call[1];
    return proxy(type, (proxy, method, args) -> {
      if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName())) {
        Rules.Match match = Rules.match((String) args[0]);
        last[0] = null;
        if (match != null) {
          last[0] = run(match, Map.of());
          return result(method, last[0]);
        }
        args[0] = Rules.rewrite((String) args[0]);
      } else if (last[0] != null && "getResultSet".equals(method.getName())) {
        return last[0].result;
      }
      return invoke(target, method, args);
    });
  }

  private Object metaData(DatabaseMetaData target) {
    String[] version = landscape.version().split("[.]");
    return proxy(DatabaseMetaData.class, (proxy, method, args) -> {
      switch (method.getName()) {
      case "getDatabaseProductVersion":
      case "getDriverVersion":
        return landscape.version();
      case "getDatabaseMajorVersion":
      case "getDriverMajorVersion":
        return Integer.parseInt(version[0]);
      case "getDatabaseMinorVersion":
      case "getDriverMinorVersion":
        return Integer.parseInt(version[1]);
      case "getConnection":
        return connection();
      default:
        return invoke(target, method, args);
      }
    });
  }

  /** Runs one statement without parameters as the connection does: the rule that matches, else H2 after the rewrites. */
  void execute(String sql) throws SQLException {
    Rules.Match match = Rules.match(sql);
    if (match != null) {
      run(match, Map.of());
      return;
    }
    try (Statement statement = h2.createStatement()) {
      statement.execute(Rules.rewrite(sql));
    }
  }

  private Call run(Rules.Match match, Map<Integer, Object> args) throws SQLException {
    Call call = new Call(this, match.matcher, args);
    match.rule.action().run(call);
    return call;
  }

  private static Object result(Method method, Call call) {
    switch (method.getName()) {
    case "execute":
      return call.result != null;
    case "executeQuery":
      return call.result;
    // A statement that a rule matched returns 0 from executeUpdate and 0L from executeLargeUpdate,
    // whatever the rule did, where a JDBC driver returns the count of rows affected.
    case "executeLargeUpdate":
      return 0L;
    case "addBatch":
      return null;
    default:
      return 0;
    }
  }

  /**
   * A prepared statement or call that a rule matched: it keeps the parameters, runs the rule on
   * execute and answers the getters of a CallableStatement from the OUT values the rule set.
   */
  private final class RuleStatement implements InvocationHandler {
    private final Rules.Match match;
    private final Map<Integer, Object> args = new TreeMap<>();
    private Call call;
    private Object lastOut;
    private boolean closed;

    RuleStatement(Rules.Match match) {
      this.match = match;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
      String name = method.getName();
      switch (name) {
      case "execute":
      case "executeQuery":
      case "executeUpdate":
      case "executeLargeUpdate":
        call = run(match, args);
        return result(method, call);
      case "getResultSet":
        return call == null ? null : call.result;
      // getMoreResults is fixed at false and getUpdateCount at -1, so after execute a caller sees
      // only the rule's result set and never an update count, as JDBC would report one after an
      // update.
      case "getMoreResults":
        return false;
      case "getUpdateCount":
        return -1;
      // Registering an OUT parameter is ignored: its type is not checked, and the getters below
      // read whatever value the rule stored.
      case "registerOutParameter":
      case "clearWarnings":
      case "getWarnings":
        return null;
      case "clearParameters":
        args.clear();
        return null;
      case "wasNull":
        return lastOut == null;
      // Closing only sets the flag, unlike JDBC, where closing a statement also closes its current
      // result set.
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      default:
        if (name.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
          args.put((Integer) a[0], a[1]);
          return null;
        }
        if (name.startsWith("get") && a != null && a.length == 1 && a[0] instanceof Integer && call != null) {
          lastOut = call.out.get(a[0]);
          return convert(lastOut, method.getReturnType());
        }
        // Other methods, addBatch among them, throw here, though PreparedStatement declares them.
        throw new SQLFeatureNotSupportedException(name + " on " + match.rule.pattern());
      }
    }
  }

  private static Object convert(Object value, Class<?> type) {
    if (type == String.class) {
      return value == null ? null : String.valueOf(value);
    }
    if (type == int.class || type == long.class) {
      long number = value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
      return type == int.class ? (Object) (int) number : (Object) number;
    }
    return value;
  }

  /** Calls the H2 object; H2's "table or view not found" becomes the database's 259. */
  private static Object invoke(Object target, Method method, Object[] args) throws SQLException {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof SQLException) {
        SQLException sqlException = (SQLException) cause;
        if (sqlException.getErrorCode() == 42102 || sqlException.getErrorCode() == 42104) {
          throw new SQLException("[259]: invalid table name: " + sqlException.getMessage(), sqlException.getSQLState(), 259,
              sqlException);
        }
        throw sqlException;
      }
      throw new SQLException(cause);
    } catch (IllegalAccessException e) {
      throw new SQLException(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { type }, handler);
  }
}
