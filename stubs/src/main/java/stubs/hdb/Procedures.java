/*
 * Stand-in for the database server (README, "Stand-ins"): SQLScript procedures, kept in
 * SYS.PROCEDURES with their parameters in SYS.PROCEDURE_PARAMETERS and run statement by statement.
 */
package stubs.hdb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The part of SQLScript that the procedures handed to the stand-in use: DECLARE of a scalar
 * variable, SELECT ... INTO it, IF condition THEN ... END IF with :variable in the condition,
 * out = SELECT ... for the result set of an OUT table parameter, and any other statement, which runs
 * as the session runs it (a rule, else H2). IN parameters are variables with the values bound to the
 * CALL's ? in their order.
 */
final class Procedures {

  private static final Pattern DECLARE = Pattern.compile("DECLARE (\\w+) .*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern INTO = Pattern.compile("SELECT (.+?) INTO (\\w+) (FROM .*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern IF = Pattern.compile("IF (.+?) THEN (.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern VARIABLE = Pattern.compile(":(\\w+)");
  private static final Pattern TABLE = Pattern.compile("(\\w+) ?= ?(SELECT .*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern PARAMETER = Pattern.compile("(?:(IN|OUT|INOUT) )?(\\w+) .*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private Procedures() {
  }

  /** CREATE PROCEDURE [{schema}.]{procedure}({parameters}) ... AS BEGIN {body} END: the body under the name. */
  static void create(Call c) throws SQLException {
    if (definition(c) != null) {
      throw new SQLException("[329]: cannot use duplicate name of function or procedure: " + c.name("procedure"), "HY000", 329);
    }
    c.update("INSERT INTO SYS.PROCEDURES VALUES (?, ?, ?)", schema(c), c.name("procedure"), c.group("body"));
    String[] parameters = c.group("parameters").split(",(?![^()]*\\))");
    for (int i = 0; i < parameters.length; i++) {
      Matcher parameter = PARAMETER.matcher(parameters[i].trim());
      if (parameter.matches()) {
        c.update("INSERT INTO SYS.PROCEDURE_PARAMETERS VALUES (?, ?, ?, ?, ?)", schema(c), c.name("procedure"),
            parameter.group(2).toUpperCase(Locale.ENGLISH), i + 1,
            parameter.group(1) == null ? "IN" : parameter.group(1).toUpperCase(Locale.ENGLISH));
      }
    }
  }

  static void drop(Call c) throws SQLException {
    if (c.update("DELETE FROM SYS.PROCEDURES WHERE SCHEMA_NAME = ? AND PROCEDURE_NAME = ?", schema(c), c.name("procedure")) == 0) {
      throw notFound(c);
    }
    c.update("DELETE FROM SYS.PROCEDURE_PARAMETERS WHERE SCHEMA_NAME = ? AND PROCEDURE_NAME = ?", schema(c), c.name("procedure"));
  }

  static void call(Call c) throws SQLException {
    String body = definition(c);
    if (body == null) {
      throw notFound(c);
    }
    Map<String, String> variables = new HashMap<>();
    try (PreparedStatement parameters = c.connection().prepareStatement("SELECT PARAMETER_NAME, POSITION FROM "
        + "SYS.PROCEDURE_PARAMETERS WHERE SCHEMA_NAME = ? AND PROCEDURE_NAME = ? AND PARAMETER_TYPE <> 'OUT'")) {
      parameters.setString(1, schema(c));
      parameters.setString(2, c.name("procedure"));
      try (ResultSet rows = parameters.executeQuery()) {
        while (rows.next()) {
          Object value = c.arg(rows.getInt(2));
          variables.put(rows.getString(1), value == null ? null : String.valueOf(value));
        }
      }
    }
    run(c, statements(body), variables);
  }

  private static void run(Call c, List<String> statements, Map<String, String> variables) throws SQLException {
    for (int i = 0; i < statements.size(); i++) {
      String statement = statements.get(i);
      Matcher declare = DECLARE.matcher(statement);
      Matcher into = INTO.matcher(statement);
      Matcher ifThen = IF.matcher(statement);
      Matcher table = TABLE.matcher(statement);
      if (declare.matches()) {
        variables.put(declare.group(1).toUpperCase(Locale.ENGLISH), null);
      } else if (into.matches()) {
        variables.put(into.group(2).toUpperCase(Locale.ENGLISH),
            c.value(Rules.rewrite("SELECT " + into.group(1) + " " + substitute(into.group(3), variables))));
      } else if (ifThen.matches()) {
        // the block runs up to the END IF of this IF
        List<String> block = new ArrayList<>(List.of(ifThen.group(2)));
        for (int depth = 1; depth > 0;) {
          if (++i == statements.size()) {
            throw new SQLException("[257]: sql syntax error: END IF missing", "42000", 257);
          }
          String next = statements.get(i);
          depth += IF.matcher(next).matches() ? 1 : "END IF".equalsIgnoreCase(next) ? -1 : 0;
          if (depth > 0) {
            block.add(next);
          }
        }
        if (c.value("SELECT CASE WHEN " + substitute(ifThen.group(1), variables) + " THEN 1 END") != null) {
          run(c, block, variables);
        }
      } else if (table.matches()) {
        c.result = c.connection().createStatement().executeQuery(Rules.rewrite(substitute(table.group(2), variables)));
      } else {
        c.execute(substitute(statement, variables));
      }
    }
  }

  /** The statements of a body: split at ";" outside quotes, trimmed, none empty. */
  private static List<String> statements(String body) {
    List<String> statements = new ArrayList<>();
    StringBuilder statement = new StringBuilder();
    char quote = 0;
    for (char ch : (body + ";").toCharArray()) {
      if (quote != 0) {
        quote = ch == quote ? 0 : quote;
      } else if (ch == '\'' || ch == '"') {
        quote = ch;
      } else if (ch == ';') {
        if (!statement.toString().isBlank()) {
          statements.add(statement.toString().trim());
        }
        statement.setLength(0);
        continue;
      }
      statement.append(ch);
    }
    return statements;
  }

  /** :variable made its value: a number as it is, other values as a string literal, or NULL. */
  private static String substitute(String sql, Map<String, String> variables) {
    Matcher variable = VARIABLE.matcher(sql);
    StringBuilder out = new StringBuilder();
    while (variable.find()) {
      String name = variable.group(1).toUpperCase(Locale.ENGLISH);
      String value = variables.get(name);
      String literal = !variables.containsKey(name) ? variable.group() : value == null ? "NULL"
          : value.matches("-?\\d+(\\.\\d+)?") ? value : "'" + value.replace("'", "''") + "'";
      variable.appendReplacement(out, Matcher.quoteReplacement(literal));
    }
    variable.appendTail(out);
    return out.toString();
  }

  private static String definition(Call c) throws SQLException {
    return c.value("SELECT DEFINITION FROM SYS.PROCEDURES WHERE SCHEMA_NAME = ? AND PROCEDURE_NAME = ?", schema(c),
        c.name("procedure"));
  }

  private static String schema(Call c) throws SQLException {
    return c.group("schema") != null ? c.name("schema") : c.value("SELECT CURRENT_SCHEMA");
  }

  private static SQLException notFound(Call c) {
    return new SQLException("[328]: invalid name of function or procedure: " + c.name("procedure"), "HY000", 328);
  }
}
