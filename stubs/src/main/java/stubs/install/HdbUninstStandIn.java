package stubs.install;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

/**
 * Stand-in for hdbuninst, the uninstaller of database systems and clients (see README,
 * "Stand-ins"; started by stubs/bin/hdbuninst or by the link to it in an installed client).
 * Removes installations from the state of Installations.
 * <ul>
 * <li>{@code --batch [--ignore_not_existing] [--keep_user] --sid SID}: uninstalls system SID.</li>
 * <li>{@code --batch [--ignore_not_existing] [--path dir]}: uninstalls the client in dir, without
 * --path the client this program belongs to (the directory it was started from), and removes the
 * client's programs there.</li>
 * </ul>
 * What is not installed is an error ("err: ..."), with --ignore_not_existing a note. A wrong call
 * prints "Wrong usage! ...". Errors end with exit code 1.
 */
public final class HdbUninstStandIn {

	private static final Set<String> FLAGS = Set.of("batch", "ignore_not_existing", "keep_user");
	private static final Set<String> WITH_VALUE = Set.of("sid", "path");

	private HdbUninstStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		Options options = new Options(args, FLAGS, WITH_VALUE);
		Installations installations = new Installations("hdbuninst", args);
		if (options.wrongUsage != null) {
			return installations.fail(options.wrongUsage);
		}
		if (!options.has("batch")) {
			return installations.fail("Wrong usage! Only the batch mode (--batch) is provided");
		}
		boolean ignoreNotExisting = options.has("ignore_not_existing");
		if (options.has("sid")) {
			Installations.Server server = installations.server(options.get("sid"));
			if (server == null) {
				return notInstalled(installations, "system " + options.get("sid"), ignoreNotExisting);
			}
			installations.servers.remove(server);
			installations.save();
			installations.say("System " + server.sid() + " (instance " + server.number() + ") uninstalled from " + server.path());
			installations.writeLog();
			return 0;
		}
		String path = options.get("path");
		if (path.isEmpty()) {
			path = new File(System.getProperty("hdb.stub.program", "hdbuninst")).getAbsoluteFile().getParent();
		}
		Installations.Client client = installations.client(new File(path).getAbsolutePath());
		if (client == null) {
			return notInstalled(installations, "client in " + path, ignoreNotExisting);
		}
		for (String program : new String[] { "hdbsql", "hdbuserstore", "hdbuninst" }) {
			Files.deleteIfExists(new File(client.path(), program).toPath());
		}
		new File(client.path()).delete(); // only when it is empty
		installations.clients.remove(client);
		installations.save();
		installations.say("Client uninstalled from " + client.path());
		installations.writeLog();
		return 0;
	}

	private static int notInstalled(Installations installations, String what, boolean ignore) {
		if (ignore) {
			installations.say("No " + what + " is installed, nothing to do.");
			installations.writeLog();
			return 0;
		}
		return installations.fail("err: no " + what + " is installed");
	}
}
