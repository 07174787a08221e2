package stubs.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Stand-in for the SQL interface of hdbcli, the Python client of the database (see README,
 * "Stand-ins"): the module hdbcli.dbapi of stubs/instance/exe/python_support runs this class for
 * each statement, with the database stand-in's driver stubs/target/ngdbc.jar on the class path.
 * <pre>
 * DbapiStandIn URL USER     stdin: the password on the first line, the statement on the others
 * </pre>
 * connects as USER through the driver com.sap.db.jdbc.Driver to URL and runs the statement. A
 * query prints "rows", then a line per row with its values separated by tabs, each as i:NUMBER
 * (whole numbers), b:BASE64 (bytes), s:BASE64 (UTF-8 text of any other value) or n (NULL); any
 * other statement prints "count N". An SQL error prints "error CODE MESSAGE" and ends the run
 * with exit code 1.
 */
public final class DbapiStandIn {

	private DbapiStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("error 0 usage: DbapiStandIn URL USER (password and statement on stdin)");
			return 1;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		Properties login = new Properties();
		login.setProperty("user", args[1]);
		login.setProperty("password", String.valueOf(in.readLine()));
		String sql = in.lines().collect(Collectors.joining("\n"));
		Driver driver = (Driver) Class.forName("com.sap.db.jdbc.Driver").getDeclaredConstructor().newInstance();
		try (Connection connection = driver.connect(args[0], login); Statement statement = connection.createStatement()) {
			if (statement.execute(sql)) {
				System.out.println("rows");
				print(statement.getResultSet());
			} else {
				System.out.println("count " + statement.getUpdateCount());
			}
		} catch (SQLException e) {
			System.out.println("error " + e.getErrorCode() + " " + String.valueOf(e.getMessage()).replace('\n', ' '));
			return 1;
		}
		return 0;
	}

	private static void print(ResultSet rows) throws SQLException {
		int columns = rows.getMetaData().getColumnCount();
		Base64.Encoder base64 = Base64.getEncoder();
		while (rows.next()) {
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= columns; i++) {
				Object value = rows.getObject(i);
				line.append(i > 1 ? "\t" : "");
				if (value == null) {
					line.append('n');
				} else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
					line.append("i:").append(value);
				} else if (value instanceof Blob || value instanceof byte[]) {
					line.append("b:").append(base64.encodeToString(value instanceof Blob ? rows.getBytes(i) : (byte[]) value));
				} else {
					line.append("s:").append(base64.encodeToString(rows.getString(i).getBytes(StandardCharsets.UTF_8)));
				}
			}
			System.out.println(line);
		}
	}
}
