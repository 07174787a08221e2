package stubs.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for hdbinst, the installer of database systems and clients (see README, "Stand-ins";
 * started by stubs/bin/hdbinst). Records what it installs in the state of Installations.
 * <ul>
 * <li>{@code --list_systems}: the installed systems, each a header line "SID path HDB_ALONE",
 * an instance line "HDB NN version: v hosts: host" and an empty line, then the used and the next
 * free instance number.</li>
 * <li>{@code --batch --read_password_from_stdin --sid=SID --number=NN --sapmnt=dir
 * [--hostname=host ...]}: installs system SID, instance NN, in dir/SID; stdin gives the
 * password of the &lt;sid&gt;adm user, then that of the database user SYSTEM.</li>
 * <li>{@code --batch -a client --path=dir [--sid=SID --hostname=host]}: installs the client in
 * dir: its programs hdbsql, hdbuserstore and hdbuninst there are links to the stand-ins. A
 * client of a higher version there is not replaced ("err: no update possible: ...").</li>
 * </ul>
 * A wrong call prints "Wrong usage! ...", a failed one "err: ..." and "Installation failed";
 * both end with exit code 1.
 */
public final class HdbInstStandIn {

	private static final Set<String> FLAGS = Set.of("batch", "read_password_from_stdin", "list_systems", "nostart");
	private static final Set<String> WITH_VALUE = Set.of("a", "sid", "number", "sapmnt", "hostname", "userid", "groupid",
			"home", "shell", "drive", "domain", "path", "datapath", "logpath");

	private HdbInstStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		Options options = new Options(args, FLAGS, WITH_VALUE);
		Installations installations = new Installations("hdbinst", args);
		if (options.wrongUsage != null) {
			return installations.fail(options.wrongUsage);
		}
		if (options.has("list_systems")) {
			installations.listSystems(System.out);
			return 0;
		}
		if (!options.has("batch")) {
			return installations.fail("Wrong usage! Only the batch mode (--batch) is provided");
		}
		if (!options.has("a")) {
			return installServer(options, installations);
		}
		if (options.get("a").equals("client")) {
			return installClient(options, installations);
		}
		return installations.fail("Wrong usage! Unknown component '" + options.get("a") + "' of option -a");
	}

	private static int installServer(Options options, Installations installations) throws Exception {
		if (!options.has("read_password_from_stdin")) {
			return installations.fail("Wrong usage! The passwords are read from stdin only (--read_password_from_stdin)");
		}
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String sidadmPassword = stdin.readLine();
		String systemPassword = stdin.readLine();
		if (sidadmPassword == null || sidadmPassword.isEmpty() || systemPassword == null || systemPassword.isEmpty()) {
			return installations.fail("err: the passwords of the <sid>adm user and of the database user SYSTEM are missing on stdin",
					"Installation failed");
		}
		installations.say("Installing system " + options.get("sid") + ", instance " + options.get("number") + " ...");
		List<String> errors = installations.addServer(options.values, "server");
		if (!errors.isEmpty()) {
			installations.say(errors.get(0));
			return installations.fail("Installation failed");
		}
		installations.save();
		Installations.Server server = installations.server(options.get("sid"));
		installations.say("System " + server.sid() + " installed in " + server.path() + ", version " + server.version());
		installations.writeLog();
		return 0;
	}

	private static int installClient(Options options, Installations installations) throws Exception {
		File path = new File(options.get("path"));
		if (!path.isAbsolute()) {
			return installations.fail("err: the installation path --path must be absolute, not '" + options.get("path") + "'",
					"Installation failed");
		}
		String target = path.getPath();
		Installations.Client installed = installations.client(target);
		if (installed != null && compare(installed.version(), Installations.VERSION) > 0) {
			return installations.fail("err:  no update possible: version " + Installations.VERSION + " is lower than "
					+ installed.version(), "Installation failed");
		}
		installations.say("Installing the client in " + target + " ...");
		File stubs = Installations.stubsDirectory();
		Files.createDirectories(path.toPath());
		link(path, "hdbsql", new File(stubs, "hdbclient/hdbsql"));
		link(path, "hdbuserstore", new File(stubs, "hdbclient/hdbuserstore"));
		link(path, "hdbuninst", new File(stubs, "bin/hdbuninst"));
		installations.clients.remove(installed);
		installations.clients.add(new Installations.Client(target, Installations.VERSION, options.get("sid")));
		installations.save();
		installations.say("Client version " + Installations.VERSION + " installed in " + target);
		installations.writeLog();
		return 0;
	}

	private static void link(File directory, String name, File program) throws Exception {
		Path link = new File(directory, name).toPath();
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, program.toPath());
	}

	/** Compares two versions part by part as numbers. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.length, y.length);
	}
}
