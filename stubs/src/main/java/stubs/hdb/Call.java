/*
 * Stand-in for the database server (README, "Stand-ins"): what a rule of Rules gets to work with.
 */
package stubs.hdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One statement that a rule matched: its named groups, the parameters bound to it, the session's
 * H2 connection, and the OUT values and result set the rule hands back.
 */
final class Call {

  private final Session session;
  private final Matcher matcher;
  private final Map<Integer, Object> args;
  final Map<Integer, Object> out = new HashMap<>();
  ResultSet result;

  Call(Session session, Matcher matcher, Map<Integer, Object> args) {
    this.session = session;
    this.matcher = matcher;
    this.args = args;
  }

  /** The text of a named group as written, or null. */
  String group(String name) {
    return matcher.group(name);
  }

  /** A named group that holds a name: "Quoted" kept as is, unquoted upper-cased. */
  String name(String group) {
    String name = group(group);
    if (name == null) {
      return null;
    }
    if (name.startsWith("\"")) {
      return name.substring(1, name.length() - 1).replace("\"\"", "\"");
    }
    return name.toUpperCase(Locale.ENGLISH);
  }

  /** A named group from inside '...' or "...": its doubled quotes made single. */
  String text(String group) {
    String text = group(group);
    if (text == null) {
      return null;
    }
    String quote = String.valueOf(matcher.group().charAt(matcher.start(group) - 1));
    return text.replace(quote + quote, quote);
  }

  /** The database a named group names, as the landscape writes it. */
  String database(String group) throws SQLException {
    String database = session.landscape.find(name(group));
    if (database == null) {
      throw new SQLException("[2]: database " + name(group) + " does not exist", "HY000", 2);
    }
    return database;
  }

  /** The value bound to the parameter at that index. */
  Object arg(int index) {
    return args.get(index);
  }

  /** Sets the OUT parameter at that index. */
  void out(int index, Object value) {
    out.put(index, value);
  }

  String user() {
    return session.user;
  }

  String database() {
    return session.database;
  }

  Landscape landscape() {
    return session.landscape;
  }

  Connection connection() {
    return session.h2;
  }

  /** Runs SQL on this database with the values as parameters; returns the update count. */
  int update(String sql, Object... values) throws SQLException {
    return update(session.h2, sql, values);
  }

  /** Runs SQL on another database of the landscape, logged on as its SYSTEM. */
  int updateIn(String database, String sql, Object... values) throws SQLException {
    if (database.equals(session.database)) {
      return update(sql, values);
    }
    try (Connection connection = Store.open(session.landscape, database, "SYSTEM", session.landscape.password(database))) {
      return update(connection, sql, values);
    }
  }

  private static int update(Connection connection, String sql, Object... values) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        statement.setObject(i + 1, values[i]);
      }
      statement.execute();
      return statement.getUpdateCount();
    }
  }

  /** The first column of the first row, or null. */
  String value(String sql, Object... values) throws SQLException {
    try (PreparedStatement statement = session.h2.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        statement.setObject(i + 1, values[i]);
      }
      try (ResultSet rows = statement.executeQuery()) {
        return rows.next() ? rows.getString(1) : null;
      }
    }
  }

  /** Runs another statement in this session as the connection runs it: a rule, else H2 (the statements of a procedure). */
  void execute(String sql) throws SQLException {
    session.execute(sql);
  }

  /** Records the statement in SYS.ACCEPTED_STATEMENTS: accepted, nothing reads its effect back. */
  void accept() throws SQLException {
    update("INSERT INTO SYS.ACCEPTED_STATEMENTS VALUES (CURRENT_TIMESTAMP, ?, ?)", session.user, matcher.group());
  }

  /** A name as an H2 identifier. */
  static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }
}
