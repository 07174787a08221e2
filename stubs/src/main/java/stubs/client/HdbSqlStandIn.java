package stubs.client;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for hdbsql, the SQL command line client (see README, "Stand-ins"; started by
 * stubs/hdbclient/hdbsql, which puts the database stand-in's driver stubs/target/ngdbc.jar on the
 * class path):
 * <pre>
 * hdbsql -U KEY [-a] [-C] STATEMENT
 * hdbsql -U KEY [-a] [-C] -I FILE [-o OUTFILE]   the statements of FILE, separated by ';'
 * </pre>
 * connects as the user of KEY (UserStore of the current operating system user) through the driver
 * com.sap.db.jdbc.Driver to jdbc:sap://ENV[?databaseName=DATABASE] and prints each result row as
 * its values separated by ',' (NULL as ?), without a header, to stdout or OUTFILE. With -a each
 * statement is committed at once, else all at the end. An SQL error prints
 * "* CODE: message SQLSTATE: state" to stderr and ends the run with exit code CODE modulo 256 (1
 * where that is 0); a wrong call prints "ERROR: ..." and ends with exit code 1.
 */
public final class HdbSqlStandIn {

	private HdbSqlStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		String key = null;
		String inputFile = null;
		String outputFile = null;
		boolean autocommit = false;
		List<String> statements = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if ((arg.equals("-U") || arg.equals("-I") || arg.equals("-o")) && i + 1 == args.length) {
				return error("option " + arg + " needs a value");
			} else if (arg.equals("-U")) {
				key = args[++i];
			} else if (arg.equals("-I")) {
				inputFile = args[++i];
			} else if (arg.equals("-o")) {
				outputFile = args[++i];
			} else if (arg.equals("-a")) {
				autocommit = true;
			} else if (arg.equals("-C")) {
				// statements are given as arguments or in the file of -I
			} else if (arg.startsWith("-")) {
				return error("unknown option " + arg);
			} else {
				statements.add(arg);
			}
		}
		if (key == null) {
			return error("only connections by a user store key (-U KEY) are provided");
		}
		if (inputFile != null) {
			statements.addAll(split(Files.readString(new File(inputFile).toPath(), StandardCharsets.UTF_8)));
		}
		UserStore store = new UserStore(null);
		if (!store.has(key)) {
			return error("key " + key + " not found in " + store.file());
		}
		String[] env = store.get(key, "env").split("@", 2);
		String url = "jdbc:sap://" + env[0] + (env.length > 1 ? "?databaseName=" + env[1] : "");
		PrintStream out = outputFile != null ? new PrintStream(new File(outputFile), StandardCharsets.UTF_8) : System.out;
		try {
			Properties login = new Properties();
			login.setProperty("user", store.get(key, "user"));
			login.setProperty("password", store.get(key, "password"));
			Driver driver = (Driver) Class.forName("com.sap.db.jdbc.Driver").getDeclaredConstructor().newInstance();
			try (Connection connection = driver.connect(url, login);
					Statement statement = connection.createStatement()) {
				connection.setAutoCommit(autocommit);
				for (String sql : statements) {
					if (statement.execute(sql)) {
						print(statement.getResultSet(), out);
					}
				}
				if (!autocommit) {
					connection.commit();
				}
			}
		} catch (SQLException e) {
			System.err.println("* " + e.getErrorCode() + ": " + e.getMessage() + " SQLSTATE: " + e.getSQLState());
			int exitCode = Math.floorMod(e.getErrorCode(), 256);
			return exitCode != 0 ? exitCode : 1;
		} finally {
			out.flush();
			if (outputFile != null) {
				out.close();
			}
		}
		return 0;
	}

	private static void print(ResultSet rows, PrintStream out) throws SQLException {
		int columns = rows.getMetaData().getColumnCount();
		while (rows.next()) {
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				String value = rows.getString(i);
				line.append(i > 1 ? "," : "").append(value == null ? "?" : value);
			}
			out.println(line);
		}
	}

	/** The statements of a script: split at ';' outside quotes, lines starting with -- left out. */
	private static List<String> split(String script) {
		List<String> statements = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		char quote = 0;
		for (String line : script.split("\r?\n")) {
			if (quote == 0 && line.trim().startsWith("--")) {
				continue;
			}
			for (char c : (line + "\n").toCharArray()) {
				if (quote == 0 && c == ';') {
					statements.add(current.toString().trim());
					current.setLength(0);
					continue;
				}
				if (c == '\'' || c == '"') {
					quote = quote == 0 ? c : quote == c ? 0 : quote;
				}
				current.append(c);
			}
		}
		statements.add(current.toString().trim());
		statements.removeIf(String::isEmpty);
		return statements;
	}

	private static int error(String message) {
		System.err.println("ERROR: " + message);
		return 1;
	}
}
