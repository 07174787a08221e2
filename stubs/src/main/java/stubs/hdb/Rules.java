/*
 * Stand-in for the database server (README, "Stand-ins"): the rule table for the statements that
 * only the database understands and H2 does not.
 */
package stubs.hdb;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

  private static final Pattern PLACEMENT_PAIR = Pattern.compile("(\\w+)=> ?('(?:[^']|'')*'|[^,]*)");

  private static final List<String> PLACEMENT_KEYS = List.of("SCHEMA_NAME", "TABLE_NAME", "GROUP_TYPE", "SUBTYPE", "GROUP_NAME");

  private static final String SCHEDULE = "SELECT NAME, STATUS FROM SYS.TABLE_CONSISTENCY_SCHEDULE";

  private static final String POLICY = "SELECT VALUE FROM SYS.M_CONFIGURATION_PARAMETER_VALUES "
      + "WHERE FILE_NAME = 'indexserver.ini' AND SECTION = 'password policy' AND KEY = ?";

  static final List<Rule> RULES = List.of(
      // configuration: the SYSTEM, DATABASE or HOST layer of M_INIFILE_CONTENTS
      rule(CONFIGURATION + " SET\\('{section}','{key}'\\)='{value}'(?: WITH RECONFIGURE)?", c -> {
        c.update(DELETE_PARAMETER, c.text("file"), layer(c), host(c), c.text("section"), c.text("key"));
        c.update("INSERT INTO SYS.M_INIFILE_CONTENTS VALUES (?, ?, ?, ?, ?, ?, ?)", c.text("file"), layer(c), c.database(),
            host(c), c.text("section"), c.text("key"), c.text("value"));
        Hdi.daemon(c);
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
        if (c.value("SELECT USER_NAME FROM SYS.USERS WHERE USER_NAME = ?", user) == null) {
          throw new SQLException("[332]: invalid user name: " + user, "HY000", 332);
        }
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
      // CHECK_SYSTEM_USER: USERGROUP OPERATOR ON USERGROUP g is a privilege on the object g of type USERGROUP
      rule("GRANT (?<privileges>.+?) ON (?:SCHEMA (?<schema>\\S+)|USERGROUP (?<usergroup>\\S+)|(?<object>\\S+)) TO {grantee}"
          + "(?<option> WITH GRANT OPTION)?", c -> {
        String[] object = c.group("usergroup") == null ? objectName(c) : new String[] { null, unquote(c.group("usergroup")) };
        for (String privilege : c.group("privileges").split(",")) {
          c.update("INSERT INTO SYS.GRANTED_PRIVILEGES VALUES (?, ?, ?, ?, ?, ?, ?, ?)", c.name("grantee"), granteeType(c),
              c.user(), c.group("usergroup") != null ? "USERGROUP" : object[1] == null ? "SCHEMA" : "OBJECT", object[0], object[1],
              privilege.toUpperCase(Locale.ENGLISH),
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
      // CREATE_TABLE_REDISTRIBUTION_ROLE: a privilege on activated content, granted by the repository
      rule("CALL _SYS_REPO\\.GRANT_PRIVILEGE_ON_ACTIVATED_CONTENT\\('{privilege}','{object}','{grantee}'\\)", c -> {
        String[] object = c.text("object").split("\\.", 2);
        c.update("INSERT INTO SYS.GRANTED_PRIVILEGES VALUES (?, CASE WHEN EXISTS (SELECT 1 FROM SYS.ROLES WHERE ROLE_NAME = ?) "
            + "THEN 'ROLE' ELSE 'USER' END, '_SYS_REPO', 'OBJECT', ?, ?, ?, 'FALSE')", c.text("grantee"), c.text("grantee"),
            object[0], object[1], c.text("privilege").toUpperCase(Locale.ENGLISH));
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
        // RECREATE_DATABASE_TENANT: AT LOCATION 'host:port' keeps the indexserver port 3NN03 (SQL 3NN15) or 3NNxx (SQL 3NNxx+1)
        String location = c.group("location") == null ? "" : c.text("location");
        int port = c.landscape().nextPort();
        if (location.contains(":")) {
          int service = Integer.parseInt(location.substring(location.lastIndexOf(':') + 1));
          port = service % 100 == 3 ? service + 12 : service + 1;
          if (c.landscape().databaseAt(port) != null) {
            throw new SQLException("[2]: port " + service + " of " + location + " is used by database " + c.landscape().databaseAt(port),
                "HY000", 2);
          }
        }
        c.landscape().add(database, port, c.text("password"));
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
        if (c.landscape().find(c.name("name")) != null) {
          throw new SQLException("database " + c.name("name") + " already exists", "HY000");
        }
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
      rule("ALTER DATABASE {database} ADD '{service}'(?: AT(?: LOCATION)? '{location}')?.*", Hdi::addService),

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
      // START_DATABASE_BACKUP: the directory of the backup files must exist and have room for SIZE bytes
      rule("BACKUP CHECK USING FILE\\('{path}'\\) SIZE (?<size>\\d+)", c -> {
        File directory = new File(c.text("path")).getAbsoluteFile().getParentFile();
        if (!directory.isDirectory()) {
          throw new SQLException("[448]: backup could not be completed: directory " + directory + " does not exist", "HY000", 448);
        }
        if (directory.getUsableSpace() < Long.parseLong(c.group("size"))) {
          throw new SQLException("[14]: not enough space on the backup volume " + directory, "HY000", 14);
        }
        c.accept();
      }),
      rule("BACKUP CHECK .*", Call::accept),
      // START_DATABASE_RECOVERY_TENANT*, IS_DATABASE_CONTENT_BASED_ON_RESTORE (run on SYSTEMDB): from a complete data
      // backup in the backup catalog of the tenant (or of the USING SOURCE database) with the destination BACKUP DATA had;
      // the progress of the indexserver in SYS_DATABASES.M_RECOVERY_PROGRESS and the line of the end in the tenant's backup.log
      rule("RECOVER DATA FOR {database}(?: USING SOURCE '{source}')? USING (?:FILE|BACKINT)\\((?<destination>.*)\\) CLEAR LOG", c -> {
        String database = c.database("database");
        String source = c.group("source") == null ? database : c.landscape().find(c.text("source"));
        // the update only counts the catalog's entries of that backup
        if (source == null || c.updateIn(source, "UPDATE SYS.M_BACKUP_CATALOG SET STATE_NAME = STATE_NAME WHERE ENTRY_TYPE_NAME = "
            + "'complete data backup' AND STATE_NAME = 'successful' AND COMMENT = ?", c.group("destination")) == 0) {
          throw new SQLException("[448]: recovery could not be completed: no data backup " + c.group("destination") + " of "
              + (source == null ? c.text("source") : source) + " in the backup catalog", "HY000", 448);
        }
        c.update("INSERT INTO SYS_DATABASES.M_RECOVERY_PROGRESS VALUES (?, ?, ?, 'indexserver', ?, 'finished', 'successful', "
            + "100, 100, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", database, c.landscape().host(), c.landscape().servicePort(database),
            System.currentTimeMillis());
        c.updateIn(database, "INSERT INTO SYS.M_TRACEFILE_CONTENTS SELECT ?, 'backup.log', COALESCE(SUM(LENGTH(CONTENT)), 0), ? "
            + "FROM SYS.M_TRACEFILE_CONTENTS WHERE FILE_NAME = 'backup.log'", c.landscape().host(),
            OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"))
                + " INFO    RECOVERY RECOVER DATA finished successfully\n");
        c.accept();
      }),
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
      // table redistribution (EXECUTE_DATABASE_REORG): REORG_GENERATE plans a step per row of the input table,
      // REORG_EXECUTE runs them at once; a step fails where its table does not exist
      rule("CALL REORG_GENERATE\\(\\?,\\?\\)", c -> {
        String table = null;
        for (String part : String.valueOf(c.arg(2)).split(";")) {
          table = part.contains("=>") ? table : part.trim();
        }
        if (table == null || !table.matches("[\\w.#$]+")) {
          throw new SQLException("invalid redistribution input table: " + table, "HY000");
        }
        c.update("DELETE FROM SYS.REORG_PLAN");
        c.update("INSERT INTO SYS.REORG_PLAN SELECT \"SCHEMA\", \"TABLE\" FROM " + table);
      }),
      rule("CALL REORG_EXECUTE\\(\\?\\)", c -> {
        int id = Integer.parseInt(c.value("SELECT COALESCE(MAX(REORG_ID), 0) + 1 FROM SYS.REORG_OVERVIEW"));
        c.update("INSERT INTO SYS.REORG_STEPS SELECT ?, P.SCHEMA_NAME, P.TABLE_NAME, CASE WHEN T.TABLE_NAME IS NULL "
            + "THEN 'FAILED' ELSE 'FINISHED' END, CASE WHEN T.TABLE_NAME IS NULL THEN 'invalid table name: ' || P.TABLE_NAME END "
            + "FROM SYS.REORG_PLAN P LEFT JOIN SYS.M_TABLES T ON T.SCHEMA_NAME = P.SCHEMA_NAME AND T.TABLE_NAME = P.TABLE_NAME", id);
        c.update("INSERT INTO SYS.REORG_OVERVIEW VALUES (?, 'FINISHED', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", id);
        c.out(1, id);
      }),

      // HDI (HDI_*, *_HDI_*): container groups in _SYS_DI, containers in _SYS_DI#group, files and roles in container#DI
      rule("CALL \"?_SYS_DI\"?\\.\"?(?<procedure>CREATE_CONTAINER_GROUP|DROP_CONTAINER_GROUP|GRANT_CONTAINER_GROUP_API_PRIVILEGES)\"?"
          + "\\((?<args>.*)\\)", Hdi::sysDi),
      rule("CALL \"?_SYS_DI#(?<group>[^\".]+)\"?\\.\"?(?<procedure>\\w+)\"?\\((?<args>.*)\\)", Hdi::group),
      rule("CALL \"?(?<container>[^\".]+)#DI\"?\\.\"?(?<procedure>\\w+)\"?\\((?<args>.*)\\)", Hdi::container),
      // DU_CHECK: a role activated in the repository (package::name), granted by _SYS_REPO
      rule("CALL _SYS_REPO\\.GRANT_ACTIVATED_ROLE\\(\\?,\\?\\)", c -> {
        String role = String.valueOf(c.arg(1));
        if (c.value("SELECT OBJECT_NAME FROM _SYS_REPO.ACTIVE_OBJECT WHERE PACKAGE_ID || '::' || OBJECT_NAME = ? "
            + "AND OBJECT_SUFFIX = 'hdbrole'", role) == null) {
          throw new SQLException("[389]: invalid role name: " + role, "HY000", 389);
        }
        c.update("DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND ROLE_NAME = ?", c.arg(2), role);
        c.update("INSERT INTO SYS.GRANTED_ROLES VALUES (?, 'USER', ?, '_SYS_REPO', 'FALSE')", c.arg(2), role);
      }),

      // ENABLE_DISTRIBUTION, ABAP_PRE_*: a public synonym, listed in SYS.SYNONYMS; H2 resolves it unless PUBLIC has the name
      rule("CREATE PUBLIC SYNONYM {synonym} FOR (?:{schema}\\.)?{object}", c -> {
        String schema = c.group("schema") == null ? c.value("SELECT CURRENT_SCHEMA") : c.name("schema");
        if (c.value("SELECT SYNONYM_NAME FROM SYS.SYNONYMS WHERE SCHEMA_NAME = 'PUBLIC' AND SYNONYM_NAME = ?",
            c.name("synonym")) != null) {
          throw new SQLException("[288]: cannot use duplicate name of synonym: " + c.name("synonym"), "HY000", 288);
        }
        if (c.value("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ?",
            c.name("synonym")) == null) {
          c.update("CREATE SYNONYM PUBLIC." + Call.quote(c.name("synonym")) + " FOR " + Call.quote(schema) + "."
              + Call.quote(c.name("object")));
        }
        c.update("INSERT INTO SYS.SYNONYMS VALUES ('PUBLIC', ?, ?, ?)", c.name("synonym"), schema, c.name("object"));
      }),

      // MERGE_DELTA, NSE_OLD_PERSISTENCE, SANITY_MERGE_OLD_PERSISTENCE_TABLES: the delta of the table goes to its main;
      // FORCE REBUILD writes its columns anew in the paged persistence
      rule("MERGE DELTA OF (?:{schema}\\.)?{table}(?<rebuild> FORCE REBUILD)?(?: WITH PARAMETERS.*)?", c -> {
        String schema = c.group("schema") == null ? c.value("SELECT CURRENT_SCHEMA") : c.name("schema");
        if (c.value("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema,
            c.name("table")) == null) {
          throw new SQLException("[259]: invalid table name: " + schema + "." + c.name("table"), "42S02", 259);
        }
        c.update("UPDATE SYS.M_CS_TABLES SET MEMORY_SIZE_IN_MAIN = MEMORY_SIZE_IN_MAIN + MEMORY_SIZE_IN_DELTA, "
            + "MEMORY_SIZE_IN_DELTA = 0 WHERE SCHEMA_NAME = ? AND TABLE_NAME = ?", schema, c.name("table"));
        if (c.group("rebuild") != null) {
          c.update("DELETE FROM SYS.M_CS_COLUMNS_PERSISTENCE WHERE SCHEMA_NAME = ? AND TABLE_NAME = ?", schema, c.name("table"));
          c.update("INSERT INTO SYS.M_CS_COLUMNS_PERSISTENCE SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, 'PAGED' "
              + "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, c.name("table"));
        }
      }),

      // DISABLE/ENABLE_TABLE_CONSISTENCY_CHECKS: the schedule kept in SYS.TABLE_CONSISTENCY_SCHEDULE, shown as a result set
      rule("CALL CHECK_TABLE_CONSISTENCY\\('SHOW_SCHEDULE',NULL,NULL\\)", c -> c.result = query(c, SCHEDULE)),
      rule("CALL CHECK_TABLE_CONSISTENCY\\('SET_COLLECTOR_SCHEDULE','STATUS','(?<status>ACTIVE|INACTIVE)'\\)", c -> {
        c.update("UPDATE SYS.TABLE_CONSISTENCY_SCHEDULE SET STATUS = ? WHERE NAME = 'COLLECTOR'",
            "ACTIVE".equalsIgnoreCase(c.group("status")) ? "Active" : "Inactive");
        c.result = query(c, SCHEDULE);
      }),

      // HANA_SANITY_CHECKS, SANITY_REMOVE_LEGACY_CALC_SCENARIOS: the calculation scenarios that SQLScript generated go
      rule("CALL SYS\\.SQLSCRIPT_CLEAR_LEGACY_CALCSCENARIOS_DEV\\(\\)",
          c -> c.update("DELETE FROM SYS.M_CE_CALCSCENARIOS WHERE JSON LIKE '%_SYS_SS_CE_%'")),

      // HDBCONS_SHRINK: the management console of a service of M_SERVICES (HOST:PORT); it knows "resman shrink -s <bytes>"
      rule("CALL SYS\\.MANAGEMENT_CONSOLE_PROC\\(\\?,\\?,\\?\\)", c -> {
        String service = String.valueOf(c.arg(2));
        if (c.value("SELECT SERVICE_NAME FROM SYS.M_SERVICES WHERE HOST || ':' || PORT = ?", service) == null) {
          throw new SQLException("[7]: feature not supported: no service at " + service, "HY000", 7);
        }
        Matcher shrink = Pattern.compile("resman shrink -s (\\d+)").matcher(String.valueOf(c.arg(1)));
        c.out(3, shrink.matches() ? "shrinking resource container of " + service + " by " + shrink.group(1) + " bytes\n[OK]"
            : "[ERROR] unknown command: " + c.arg(1));
      }),

      // AUDIT_POLICY_CONFIGURATION, CREATE_DATABASE_REORG_CHECK_PROCEDURES, PERFORM_DATABASE_REORG_*CHECK,
      // EXECUTE_SQL_SCRIPT: SQLScript procedures (stubs.hdb.Procedures); the CALL rule takes any call of ? parameters
      // only, so other CALL rules go before it
      rule("CREATE PROCEDURE (?:{schema}\\.)?{procedure}\\((?<parameters>(?:[^()]|\\([^()]*\\))*)\\)(?: LANGUAGE SQLSCRIPT)?"
          + "(?: SQL SECURITY (?:INVOKER|DEFINER))?(?: READS SQL DATA)? AS BEGIN (?<body>.*) END", Procedures::create),
      rule("DROP PROCEDURE (?:{schema}\\.)?{procedure}", Procedures::drop),
      rule("CALL (?:{schema}\\.)?{procedure}\\([?,]*\\)", Procedures::call),
      // AUDIT_POLICY_CONFIGURATION: audit policies, one row per audited action in SYS.AUDIT_POLICIES
      rule("CREATE AUDIT POLICY {policy} AUDITING (?<status>ALL|SUCCESSFUL|UNSUCCESSFUL) (?<actions>.+) LEVEL (?<level>\\w+)",
          c -> {
            for (String action : c.group("actions").split(",")) {
              c.update("INSERT INTO SYS.AUDIT_POLICIES VALUES (?, ?, ?, ?, 'FALSE')", c.name("policy"),
                  c.group("status").toUpperCase(Locale.ENGLISH) + " EVENTS", action.trim().toUpperCase(Locale.ENGLISH),
                  c.group("level").toUpperCase(Locale.ENGLISH));
            }
          }),
      rule("ALTER AUDIT POLICY {policy} (?<state>ENABLE|DISABLE)", c -> c.update(
          "UPDATE SYS.AUDIT_POLICIES SET IS_AUDIT_POLICY_ACTIVE = ? WHERE AUDIT_POLICY_NAME = ?",
          "ENABLE".equalsIgnoreCase(c.group("state")) ? "TRUE" : "FALSE", c.name("policy"))),

      // GET_TENANT_CLIENT_PKI: a new root certificate of the client PKI (stubs.hdb.ClientPki) in SYS.CERTIFICATES
      rule("ALTER SYSTEM CLIENTPKI UPDATE ROOT CA", c -> {
        c.update("DELETE FROM SYS.CERTIFICATES WHERE CERTIFICATE_NAME = '_SYS_CLIENTPKI_ROOT_CERT'");
        c.update("INSERT INTO SYS.CERTIFICATES(CERTIFICATE_NAME, SUBJECT_COMMON_NAME, CERTIFICATE) "
            + "VALUES ('_SYS_CLIENTPKI_ROOT_CERT', ?, ?)", c.database(), ClientPki.rootCertificate(c.database()));
      }),

      // table placement (UPDATE_*TABLE_PLACEMENT, DROP_DATABASE_SQL_USER): the rows of view SYS.TABLE_PLACEMENT, keyed by
      // schema, table, group type, subtype and group name ('' where not given)
      rule("ALTER SYSTEM ALTER TABLE PLACEMENT\\((?<keys>[^)]*)\\) (?<action>SET|UNSET)(?:\\((?<values>[^)]*)\\))?"
          + "(?: WITH RECONFIGURE)?", Rules::alterTablePlacement),

      // FILL_HANA_CONTENT_COMPONENT_TABLE: UPSERT of whole rows, the rows the WHERE finds are replaced
      rule("UPSERT {table} VALUES\\((?<values>[^)]*)\\) WHERE {column}=\\?", c -> {
        int count = c.group("values").replaceAll("[^?]", "").length();
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
          values[i] = c.arg(i + 1);
        }
        c.update("DELETE FROM " + Call.quote(c.name("table")) + " WHERE " + Call.quote(c.name("column")) + " = ?", c.arg(count + 1));
        c.update("INSERT INTO " + Call.quote(c.name("table")) + " VALUES(" + c.group("values") + ")", values);
      }),

      // INSTALL_HANA_LICENSE: the stand-in holds no license keys, so it refuses every license
      rule("SET SYSTEM LICENSE '{license}'", c -> {
        throw new SQLException("invalid license: the license key does not fit this system", "HY000");
      }),

      // accepted, with no effect that anything reads back
      rule("ALTER SYSTEM RECLAIM .*", Call::accept),
      // MERGE_DELTA: the compression of a merged table
      rule("UPDATE (?:{schema}\\.)?{table} WITH PARAMETERS\\('OPTIMIZE_COMPRESSION'='YES'\\)", Call::accept),
      // table groups and store changes (EXECUTE_DATABASE_REORG, FIX_CORRUPT_LOB_TABS)
      rule("ALTER TABLE \\S+ (?:SET GROUP .*|COLUMN|ROW)", Call::accept),
      rule("CREATE WORKLOAD CLASS .*", Call::accept),
      rule("CALL CHECK_CATALOG\\('REBUILD_REMOTE_DEPENDENCY',NULL,NULL,NULL\\)", Call::accept),
      rule("UNLOAD (?:{schema}\\.)?{table}", Call::accept));

  /** Applied to every statement that goes to H2, anywhere in it, ignoring case: pattern, replacement. */
  static final List<Rewrite> REWRITES = List.of(
      // 1 when the user or one of its roles holds the system privilege, else 0
      rewrite("HASSYSTEMPRIVILEGE\\s*\\(\\s*([^,()]+?)\\s*,\\s*'([^']+)'\\s*\\)", "(SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END "
          + "FROM SYS.GRANTED_PRIVILEGES WHERE PRIVILEGE = '$2' AND (GRANTEE = $1 OR GRANTEE IN "
          + "(SELECT ROLE_NAME FROM SYS.GRANTED_ROLES WHERE GRANTEE = $1)))"),
      rewrite("^\\s*CREATE\\s+COLUMN\\s+TABLE\\b", "CREATE TABLE"),
      rewrite("^(\\s*CREATE\\s+SCHEMA\\s+\\S+\\s+)OWNED\\s+BY\\b", "$1AUTHORIZATION"),
      // NSE_OLD_PERSISTENCE: H2 takes no hints
      rewrite("\\s+WITH\\s+HINT\\s*\\([^)]*\\)", ""),
      // HDI_*: local temporary tables #X, made LIKE a table type; column options; HDI_CHECK_ENABLE's time stamp
      rewrite("(?<![\\w#$\"'])#(\\w+)", "\"#$1\""),
      rewrite("^\\s*CREATE\\s+LOCAL\\s+TEMPORARY\\s+(?:COLUMN\\s+)?TABLE\\s+(\\S+)\\s+LIKE\\s+(\\S+)\\s*$",
          "CREATE LOCAL TEMPORARY TABLE $1 AS SELECT * FROM $2 WITH NO DATA"),
      rewrite("\\s+CS_STRING\\b|\\s+MEMORY\\s+THRESHOLD\\s+\\d+", ""),
      rewrite("\\bTO_DECIMAL\\s*\\(((?:[^()]|\\((?:[^()]|\\([^()]*\\))*\\))*?),\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)",
          "CAST($1 AS DECIMAL($2, $3))"),
      rewrite("\\bTO_VARCHAR\\s*\\(", "TO_CHAR("));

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

  /** The rows of the query as a result set for c.result, open until the caller has read them. */
  private static ResultSet query(Call c, String sql) throws SQLException {
    return c.connection().createStatement().executeQuery(sql);
  }

  /**
   * SET writes the given values to the row of the key, adding it where missing; UNSET removes the
   * row, or with a list of names only those values.
   */
  private static void alterTablePlacement(Call c) throws SQLException {
    Map<String, Object> key = placementPairs(c.group("keys"));
    List<Object> keyValues = new ArrayList<>();
    StringBuilder where = new StringBuilder();
    for (String name : PLACEMENT_KEYS) {
      where.append(where.length() == 0 ? " WHERE " : " AND ").append(name).append(" = ?");
      keyValues.add(key.containsKey(name) ? key.remove(name) : "");
    }
    if (!key.isEmpty()) {
      throw new SQLException("[257]: sql syntax error: unknown table placement key " + key.keySet(), "HY000", 257);
    }
    if ("UNSET".equalsIgnoreCase(c.group("action"))) {
      if (c.group("values") == null) {
        c.update("DELETE FROM SYS.TABLE_PLACEMENT_RULES" + where, keyValues.toArray());
      }
      for (String name : c.group("values") == null ? new String[0] : c.group("values").split(",")) {
        c.update("UPDATE SYS.TABLE_PLACEMENT_RULES SET " + Call.quote(name.trim().toUpperCase(Locale.ENGLISH)) + " = NULL" + where,
            keyValues.toArray());
      }
      return;
    }
    StringBuilder set = new StringBuilder();
    List<Object> values = new ArrayList<>();
    for (Map.Entry<String, Object> value : placementPairs(c.group("values")).entrySet()) {
      set.append(set.length() == 0 ? " SET " : ", ").append(Call.quote(value.getKey())).append(" = ?");
      values.add(value.getValue());
    }
    values.addAll(keyValues);
    if (c.update("UPDATE SYS.TABLE_PLACEMENT_RULES" + set + where, values.toArray()) == 0) {
      c.update("INSERT INTO SYS.TABLE_PLACEMENT_RULES(" + String.join(", ", PLACEMENT_KEYS) + ") VALUES (?, ?, ?, ?, ?)",
          keyValues.toArray());
      c.update("UPDATE SYS.TABLE_PLACEMENT_RULES" + set + where, values.toArray());
    }
  }

  /** NAME => 'text' or NAME => number, in order; SUB_TYPE names column SUBTYPE. */
  private static Map<String, Object> placementPairs(String text) {
    Map<String, Object> pairs = new LinkedHashMap<>();
    Matcher pair = PLACEMENT_PAIR.matcher(text == null ? "" : text);
    while (pair.find()) {
      String value = pair.group(2).trim();
      pairs.put(pair.group(1).toUpperCase(Locale.ENGLISH).replace("SUB_TYPE", "SUBTYPE"),
          value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'") : value);
    }
    return pairs;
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
