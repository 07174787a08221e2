package stubs.client;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for hdbuserstore, the client program that keeps connect data under a key (see README,
 * "Stand-ins"; started by stubs/hdbclient/hdbuserstore). Keys are kept in UserStore.
 * <pre>
 * hdbuserstore [-u OSUSER] SET KEY ENV[@DATABASE] USER PASSWORD
 * hdbuserstore [-u OSUSER] LIST [KEY ...]   prints per key "KEY K", "  ENV : ...", "  USER: ...",
 *                                           ["  DATABASE: ..."], or "KEY K NOT FOUND"
 * hdbuserstore [-u OSUSER] DELETE KEY
 * </pre>
 * Without arguments it prints its usage. ENV is host:port[;host:port ...]. Wrong calls print a
 * line "ERROR: ..." and end with exit code 1.
 */
public final class HdbUserStoreStandIn {

	private HdbUserStoreStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: hdbuserstore [-u <OS user>] <command> [<arguments>]");
			System.out.println("  SET <KEY> <ENV>[@<DATABASE>] <USERNAME> <PASSWORD>  stores a key; ENV: <host>:<port>[;<host>:<port>...]");
			System.out.println("  LIST [<KEY> ...]                                   shows the keys given, or all");
			System.out.println("  DELETE <KEY>                                       removes a key");
			return 0;
		}
		String osUser = null;
		List<String> rest = Arrays.asList(args);
		if (args[0].equals("-u")) {
			if (args.length < 3) {
				return error("option -u needs an operating system user and a command");
			}
			osUser = args[1];
			rest = rest.subList(2, rest.size());
		}
		UserStore store = new UserStore(osUser);
		String command = rest.get(0).toUpperCase(Locale.ENGLISH);
		List<String> values = rest.subList(1, rest.size());
		switch (command) {
		case "SET":
			if (values.size() != 4) {
				return error("SET needs <KEY> <ENV> <USERNAME> <PASSWORD>, not " + values.size() + " argument(s)");
			}
			if (!values.get(1).matches("[^:;@\\s]+:[0-9]+(;[^:;@\\s]+:[0-9]+)*(@[^@\\s]+)?")) {
				return error("invalid ENV '" + values.get(1) + "', expected <host>:<port>[;<host>:<port>...][@<DATABASE>]");
			}
			store.set(values.get(0), values.get(1), values.get(2), values.get(3));
			return 0;
		case "LIST":
			for (String key : values.isEmpty() ? store.names() : values) {
				if (!store.has(key)) {
					System.out.println("KEY " + key + " NOT FOUND");
					continue;
				}
				String[] env = store.get(key, "env").split("@", 2);
				System.out.println("KEY " + key);
				System.out.println("  ENV : " + env[0]);
				System.out.println("  USER: " + store.get(key, "user"));
				if (env.length > 1) {
					System.out.println("  DATABASE: " + env[1]);
				}
			}
			return 0;
		case "DELETE":
			if (values.size() != 1) {
				return error("DELETE needs one <KEY>");
			}
			store.delete(values.get(0));
			return 0;
		default:
			return error("unknown command '" + rest.get(0) + "' (SET, LIST, DELETE)");
		}
	}

	private static int error(String message) {
		System.err.println("ERROR: " + message);
		return 1;
	}
}
