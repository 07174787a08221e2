/*
 * Stand-in for the database server (README, "Stand-ins"): the rule table for the statements that
 * only the database understands and H2 does not.
 */
package stubs.hdb;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each statement is first tried against RULES, in order, as a whole; the first rule that matches
 * runs its action instead of H2. Any other statement goes to H2 after the REWRITES.
 *
 * <p>A rule is one line (or a small block) in RULES: rule(pattern, action). The pattern is matched
 * against the statement with its white space made single, none around ( ) , = and without the
 * {...} of a call escape and a closing ";", ignoring case. In the pattern '{x}' is a '...' string,
 * "{x}" a "..." string and {x} a name, each a named group x. The action gets a Call: c.name("x"),
 * c.text("x"), c.arg(i) for bound parameters, c.update(sql, values...) on SYS tables, c.out(i, v)
 * for OUT parameters, c.result for a result set, and c.accept() to only record the statement.
 */
final class Rules {

  interface Action {
    void run(Call call) throws SQLException;
  }

  record Rule(Pattern pattern, Action action) {
  }

  static final class Match {
    final Rule rule;
    final Matcher matcher;

    Match(Rule rule, Matcher matcher) {
      this.rule = rule;
      this.matcher = matcher;
    }
  }

  private static final String CONFIGURATION = "ALTER SYSTEM ALTER CONFIGURATION\\('{file}','{layer}'(?:,'{host}')?\\)";

  private static final String DELETE_PARAMETER = "DELETE FROM SYS.M_INIFILE_CONTENTS WHERE FILE_NAME = ? AND LAYER_NAME = ? "
      + "AND HOST = ? AND SECTION = ? AND KEY = ?";

  private static final String POLICY = "SELECT VALUE FROM SYS.M_CONFIGURATION_PARAMETER_VALUES "
      + "WHERE FILE_NAME = 'indexserver.ini' AND SECTION = 'password policy' AND KEY = ?";

  static final List<Rule> RULES = List.of(
      // configuration: the SYSTEM, DATABASE or HOST layer of M_INIFILE_CONTENTS
      rule(CONFIGURATION + " SET\\('{section}','{key}'\\)='{value}'(?: WITH RECONFIGURE)?", c -> {
        c.update(DELETE_PARAMETER, c.text("file"), layer(c), host(c), c.text("section"), c.text("key"));
        c.update("INSERT INTO SYS.M_INIFILE_CONTENTS VALUES (?, ?, ?, ?, ?, ?, ?)", c.text("file"), layer(c), c.database(),
            host(c), c.text("section"), c.text("key"), c.text("value"));
      }),
      rule(CONFIGURATION + " UNSET\\('{section}','{key}'\\)(?: WITH RECONFIGURE)?",
          c -> c.update(DELETE_PARAMETER, c.text("file"), layer(c), host(c), c.text("section"), c.text("key"))),

      // users: H2 logs them on, SYS.USERS lists them, each owns a schema of its name
      rule("CREATE USER {user} PASSWORD \"{password}\"(?<options>.*)", c -> {
        String user = c.name("user");
        Matcher usergroup = Pattern.compile("SET USERGROUP (\\S+)", Pattern.CASE_INSENSITIVE).matcher(c.group("options"));
        c.update("CREATE USER " + Call.quote(user) + " PASSWORD ? ADMIN", c.text("password"));
        c.update("CREATE SCHEMA " + Call.quote(user) + " AUTHORIZATION " + Call.quote(user));
        c.update("INSERT INTO SYS.USERS VALUES (?, ?, 'FALSE', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", user,
            usergroup.find() ? usergroup.group(1).toUpperCase(Locale.ENGLISH) : null);
      }),
      rule("ALTER USER {user} PASSWORD \"{password}\".*", c -> {
        c.update("ALTER USER " + Call.quote(c.name("user")) + " SET PASSWORD ?", c.text("password"));
        if ("SYSTEM".equals(c.name("user"))) {
          c.landscape().setPassword(c.database(), c.text("password"));
        }
      }),
      rule("ALTER USER {user} (?<state>ACTIVATE|DEACTIVATE) USER NOW", c -> c.update(
          "UPDATE SYS.USERS SET USER_DEACTIVATED = ? WHERE USER_NAME = ?",
          "DEACTIVATE".equalsIgnoreCase(c.group("state")) ? "TRUE" : "FALSE", c.name("user"))),
      rule("ALTER USER {user} (?<state>DISABLE|ENABLE) PASSWORD LIFETIME", c -> c.update(
          "UPDATE SYS.USERS SET PASSWORD_CHANGE_TIME = CASE WHEN ? THEN NULL ELSE CURRENT_TIMESTAMP END WHERE USER_NAME = ?",
          "DISABLE".equalsIgnoreCase(c.group("state")), c.name("user"))),
      rule("DROP USER {user}(?: CASCADE| RESTRICT)?", c -> {
        String user = c.name("user");
        String schema;
        while ((schema = c.value("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_OWNER = ?", user)) != null) {
          c.update("DROP SCHEMA " + Call.quote(schema) + " CASCADE");
        }
        c.update("DROP USER " + Call.quote(user));
        c.update("DELETE FROM SYS.USERS WHERE USER_NAME = ?", user);
        c.update("DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ?", user);
        c.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ?", user);
      }),
      rule("CALL SYSTEM\\.CREATE_USERGROUP\\('{usergroup}'\\)", c -> c.update(
          "INSERT INTO SYS.USERGROUPS VALUES (?, ?, CURRENT_TIMESTAMP)", c.text("usergroup").toUpperCase(Locale.ENGLISH), c.user())),
      rule("ALTER USERGROUP {usergroup} SET PARAMETER '{key}'='{value}'", Call::accept),

      // roles and grants: SYS.ROLES, SYS.GRANTED_ROLES, SYS.GRANTED_PRIVILEGES
      rule("CREATE ROLE {role}", c -> c.update("INSERT INTO SYS.ROLES VALUES (?, NULL, ?, CURRENT_TIMESTAMP)", c.name("role"),
          c.user())),
      rule("DROP ROLE {role}", c -> {
        c.update("DELETE FROM SYS.ROLES WHERE ROLE_NAME = ?", c.name("role"));
        c.update("DELETE FROM SYS.GRANTED_ROLES WHERE ROLE_NAME = ? OR GRANTEE = ?", c.name("role"), c.name("role"));
        c.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ?", c.name("role"));
      }),
      rule("GRANT (?<privileges>.+?) ON (?:SCHEMA (?<schema>\\S+)|(?<object>\\S+)) TO {grantee}(?<option> WITH GRANT OPTION)?", c -> {
        String[] object = objectName(c);
        for (String privilege : c.group("privileges").split(",")) {
          c.update("INSERT INTO SYS.GRANTED_PRIVILEGES VALUES (?, ?, ?, ?, ?, ?, ?, ?)", c.name("grantee"), granteeType(c),
              c.user(), object[1] == null ? "SCHEMA" : "OBJECT", object[0], object[1], privilege.toUpperCase(Locale.ENGLISH),
              c.group("option") == null ? "FALSE" : "TRUE");
        }
      }),
      rule("GRANT (?<privileges>.+?) TO {grantee}(?<option> WITH ADMIN OPTION)?", c -> {
        for (String privilege : c.group("privileges").toUpperCase(Locale.ENGLISH).split(",")) {
          if (c.value("SELECT ROLE_NAME FROM SYS.ROLES WHERE ROLE_NAME = ?", privilege) != null) {
            c.update("INSERT INTO SYS.GRANTED_ROLES VALUES (?, ?, ?, ?, ?)", c.name("grantee"), granteeType(c), privilege,
                c.user(), c.group("option") == null ? "FALSE" : "TRUE");
          } else {
            c.update("INSERT INTO SYS.GRANTED_PRIVILEGES VALUES (?, ?, ?, 'SYSTEMPRIVILEGE', NULL, NULL, ?, ?)", c.name("grantee"),
                granteeType(c), c.user(), privilege, c.group("option") == null ? "FALSE" : "TRUE");
          }
        }
      }),
      rule("REVOKE (?<privileges>.+?) ON (?:SCHEMA (?<schema>\\S+)|(?<object>\\S+)) FROM {grantee}", c -> {
        String[] object = objectName(c);
        for (String privilege : c.group("privileges").split(",")) {
          c.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND PRIVILEGE = ? AND SCHEMA_NAME = ? "
              + "AND COALESCE(OBJECT_NAME, '') = ?", c.name("grantee"), privilege.toUpperCase(Locale.ENGLISH), object[0],
              object[1] == null ? "" : object[1]);
        }
      }),
      rule("REVOKE (?<privileges>.+?) FROM {grantee}", c -> {
        for (String privilege : c.group("privileges").toUpperCase(Locale.ENGLISH).split(",")) {
          c.update("DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND ROLE_NAME = ?", c.name("grantee"), privilege);
          c.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND PRIVILEGE = ? AND OBJECT_TYPE = 'SYSTEMPRIVILEGE'",
              c.name("grantee"), privilege);
        }
      }),

      // tenants, run on SYSTEMDB: the landscape file, M_DATABASES and SYS_DATABASES.M_SERVICES
      rule("CREATE DATABASE {database}(?: AT(?: LOCATION)? '{location}')? SYSTEM USER PASSWORD \"{password}\".*", c -> {
        String database = c.name("database");
        if (c.landscape().find(database) != null) {
          throw new SQLException("database " + database + " already exists", "HY000");
        }
        c.landscape().add(database, c.landscape().nextPort(), c.text("password"));
        Store.addTenantRows(c.connection(), c.landscape(), database);
      }),
      rule("DROP DATABASE {database}", c -> {
        String database = c.database("database");
        c.landscape().remove(database);
        Store.delete(database);
        c.update("DELETE FROM SYS.M_DATABASES WHERE DATABASE_NAME = ?", database);
        c.update("DELETE FROM SYS_DATABASES.M_SERVICES WHERE DATABASE_NAME = ?", database);
      }),
      rule("RENAME DATABASE {database} TO {name}", c -> {
        String database = c.database("database");
        if (Store.exists(database)) {
          c.updateIn(database, "UPDATE SYS.M_DATABASE SET DATABASE_NAME = ?", c.name("name"));
          Store.rename(database, c.name("name"));
        }
        c.landscape().rename(database, c.name("name"));
        c.update("UPDATE SYS.M_DATABASES SET DATABASE_NAME = ? WHERE DATABASE_NAME = ?", c.name("name"), database);
        c.update("UPDATE SYS_DATABASES.M_SERVICES SET DATABASE_NAME = ? WHERE DATABASE_NAME = ?", c.name("name"), database);
      }),
      rule("ALTER SYSTEM (?<action>START|STOP) DATABASE {database}", c -> c.update(
          "UPDATE SYS.M_DATABASES SET ACTIVE_STATUS = ? WHERE DATABASE_NAME = ?",
          "START".equalsIgnoreCase(c.group("action")) ? "YES" : "NO", c.database("database"))),
      rule("ALTER DATABASE {database} ADD '{service}'.*", Call::accept),

      // backups: a successful complete data backup in M_BACKUP_CATALOG of each database backed up
      rule("BACKUP DATA(?<all> ALL| FOR {database})? USING (?:FILE|BACKINT)\\((?<destination>.*)\\).*", c -> {
        List<String> databases = c.group("all") == null ? List.of(c.database())
            : c.group("database") == null ? c.landscape().databases() : List.of(c.database("database"));
        for (String database : databases) {
          c.updateIn(database, "INSERT INTO SYS.M_BACKUP_CATALOG(ENTRY_TYPE_NAME, BACKUP_ID, SYS_START_TIME, SYS_END_TIME, "
              + "STATE_NAME, COMMENT) VALUES ('complete data backup', ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'successful', ?)",
              System.currentTimeMillis(), c.group("destination"));
        }
      }),
      rule("BACKUP CHECK .*", Call::accept),
      rule("RECOVER DATA .*", Call::accept),

      // procedures with OUT parameters
      rule("CALL SYS\\.IS_VALID_PASSWORD\\(\\?,\\?,\\?\\)", c -> {
        String password = String.valueOf(c.arg(1));
        String length = c.value(POLICY, "minimal_password_length");
        String layout = c.value(POLICY, "password_layout");
        boolean valid = password.length() >= Integer.parseInt(length) && fitsLayout(password, layout);
        c.out(2, valid ? 0 : 1);
        c.out(3, valid ? "" : "password does not fit the password policy: length " + length + ", layout " + layout);
      }),

      // accepted, with no effect that anything reads back
      rule("ALTER SYSTEM RECLAIM .*", Call::accept),
      rule("ALTER SYSTEM ALTER TABLE PLACEMENT.*", Call::accept),
      rule("CREATE WORKLOAD CLASS .*", Call::accept),
      rule("MERGE DELTA OF .*", Call::accept));

  /** Applied to every statement that goes to H2, anywhere in it, ignoring case: pattern, replacement. */
  static final List<Rewrite> REWRITES = List.of(
      // 1 when the user or one of its roles holds the system privilege, else 0
      rewrite("HASSYSTEMPRIVILEGE\\s*\\(\\s*([^,()]+?)\\s*,\\s*'([^']+)'\\s*\\)", "(SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END "
          + "FROM SYS.GRANTED_PRIVILEGES WHERE PRIVILEGE = '$2' AND (GRANTEE = $1 OR GRANTEE IN "
          + "(SELECT ROLE_NAME FROM SYS.GRANTED_ROLES WHERE GRANTEE = $1)))"),
      rewrite("^\\s*CREATE\\s+COLUMN\\s+TABLE\\b", "CREATE TABLE"),
      rewrite("^(\\s*CREATE\\s+SCHEMA\\s+\\S+\\s+)OWNED\\s+BY\\b", "$1AUTHORIZATION"));

  record Rewrite(Pattern pattern, String replacement) {
  }

  private Rules() {
  }

  private static Rule rule(String pattern, Action action) {
    String regex = pattern.replaceAll("'\\{(\\w+)\\}'", "'(?<$1>(?:[^']|'')*)'")
        .replaceAll("\"\\{(\\w+)\\}\"", "\"(?<$1>(?:[^\"]|\"\")*)\"")
        .replaceAll("\\{(\\w+)\\}", "(?<$1>\"(?:[^\"]|\"\")+\"|[\\\\w#\\$]+)");
    return new Rule(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL), action);
  }

  /** The first rule that matches the whole statement, or null. */
  static Match match(String sql) {
    String statement = normalize(sql);
    for (Rule rule : RULES) {
      Matcher matcher = rule.pattern().matcher(statement);
      if (matcher.matches()) {
        return new Match(rule, matcher);
      }
    }
    return null;
  }

  static String rewrite(String sql) {
    for (Rewrite rewrite : REWRITES) {
      sql = rewrite.pattern().matcher(sql).replaceAll(rewrite.replacement());
    }
    return sql;
  }

  private static Rewrite rewrite(String pattern, String replacement) {
    return new Rewrite(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE), replacement);
  }

  /** White space made single and dropped around ( ) , =, outside quotes; no {...} escape, no closing ";". */
  static String normalize(String sql) {
    String text = sql.trim();
    if (text.startsWith("{") && text.endsWith("}")) {
      text = text.substring(1, text.length() - 1).trim();
    }
    if (text.endsWith(";")) {
      text = text.substring(0, text.length() - 1).trim();
    }
    StringBuilder out = new StringBuilder();
    char quote = 0;
    for (char ch : text.toCharArray()) {
      if (quote != 0) {
        quote = ch == quote ? 0 : quote;
      } else if (ch == '\'' || ch == '"') {
        quote = ch;
      } else if (Character.isWhitespace(ch)) {
        if (out.length() > 0 && "(,= ".indexOf(out.charAt(out.length() - 1)) < 0) {
          out.append(' ');
        }
        continue;
      } else if ("(),=".indexOf(ch) >= 0 && out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
        out.setLength(out.length() - 1);
      }
      out.append(ch);
    }
    return out.toString();
  }

  private static String layer(Call c) {
    return c.text("layer").toUpperCase(Locale.ENGLISH);
  }

  private static String host(Call c) {
    return c.group("host") == null ? "" : c.text("host");
  }

  private static String granteeType(Call c) throws SQLException {
    return c.value("SELECT ROLE_NAME FROM SYS.ROLES WHERE ROLE_NAME = ?", c.name("grantee")) == null ? "USER" : "ROLE";
  }

  /** Schema and object of the ON part: SCHEMA s gives {s, null}, s.o gives {s, o}, o gives {user, o}. */
  private static String[] objectName(Call c) {
    if (c.group("schema") != null) {
      return new String[] { unquote(c.group("schema")), null };
    }
    String[] parts = c.group("object").split("\\.", 2);
    return parts.length == 2 ? new String[] { unquote(parts[0]), unquote(parts[1]) } : new String[] { c.user(), unquote(parts[0]) };
  }

  private static String unquote(String name) {
    return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase(Locale.ENGLISH);
  }

  /** The password has a character of each kind the layout has: digit, upper case, lower case, other. */
  private static boolean fitsLayout(String password, String layout) {
    for (IntPredicate kind : List.<IntPredicate>of(Character::isDigit, Character::isUpperCase, Character::isLowerCase,
        ch -> !Character.isLetterOrDigit(ch))) {
      if (layout.chars().anyMatch(kind) && password.chars().noneMatch(kind)) {
        return false;
      }
    }
    return true;
  }
}
