package stubs.install;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for hdblcm, the lifecycle manager that installs systems and updates their components
 * (see README, "Stand-ins"; started by stubs/bin/hdblcm). Works on the state of Installations.
 * The passwords come as one line of XML on stdin
 * ({@code <Passwords><password>..</password><sapadm_password>..</sapadm_password>
 * <system_user_password>..</system_user_password></Passwords>}).
 * <ul>
 * <li>{@code --action=install --batch --read_password_from_stdin=xml --sid=SID --number=NN
 * --components=c1,c2 --sapmnt=dir [--hostname=host ...]}: installs system SID as hdbinst does,
 * with these components; all three passwords are needed.</li>
 * <li>{@code --action=update_components --batch --read_password_from_stdin=xml --components=c1,c2
 * --component_root=dir [--sid=SID]}: adds the components, found in the directory
 * component_root, to system SID (without --sid: to the only installed system); the password of
 * the database user SYSTEM is needed.</li>
 * </ul>
 * A wrong call prints "Wrong usage! ...", a failed one "err: ..." and "Installation failed";
 * both end with exit code 1.
 */
public final class HdbLcmStandIn {

	private static final Set<String> FLAGS = Set.of("batch", "read_password_from_stdin");
	private static final Set<String> WITH_VALUE = Set.of("action", "sid", "number", "components", "component_root",
			"sapmnt", "hostname", "userid", "groupid", "home", "shell", "drive", "domain");

	private HdbLcmStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		Options options = new Options(args, FLAGS, WITH_VALUE);
		Installations installations = new Installations("hdblcm", args);
		if (options.wrongUsage != null) {
			return installations.fail(options.wrongUsage);
		}
		if (!options.has("batch") || !options.get("read_password_from_stdin").equals("xml")) {
			return installations.fail("Wrong usage! Only the batch mode with passwords as XML on stdin is provided"
					+ " (--batch --read_password_from_stdin=xml)");
		}
		if (options.get("components").isEmpty()) {
			return installations.fail("Wrong usage! Option --components is missing");
		}
		Map<String, String> passwords = Installations.readPasswordXml();
		String action = options.get("action");
		if (action.equals("install")) {
			for (String name : new String[] { "password", "sapadm_password", "system_user_password" }) {
				if (passwords.getOrDefault(name, "").isEmpty()) {
					return installations.fail("err: password '" + name + "' is missing on stdin", "Installation failed");
				}
			}
			installations.say("Installing system " + options.get("sid") + " with the components " + options.get("components") + " ...");
			List<String> errors = installations.addServer(options.values, components("server", options.get("components")));
			if (!errors.isEmpty()) {
				installations.say(errors.get(0));
				return installations.fail("Installation failed");
			}
			installations.save();
			installations.say("System " + options.get("sid") + " installed in " + installations.server(options.get("sid")).path());
		} else if (action.equals("update_components")) {
			String password = passwords.getOrDefault("system_user_password", "");
			if (password.isEmpty() || password.equals("null")) {
				return installations.fail("err: the password of the database user SYSTEM is missing on stdin", "Installation failed");
			}
			Installations.Server server = options.has("sid") ? installations.server(options.get("sid"))
					: installations.servers.size() == 1 ? installations.servers.get(0) : null;
			if (server == null) {
				return installations.fail("err: " + (options.has("sid") ? "system " + options.get("sid") + " is not installed"
						: installations.servers.size() + " systems are installed, name one with --sid"), "Installation failed");
			}
			if (!new File(options.get("component_root")).isDirectory()) {
				return installations.fail("err: component root '" + options.get("component_root") + "' is no directory",
						"Installation failed");
			}
			installations.say("Updating the components " + options.get("components") + " of system " + server.sid() + " from "
					+ options.get("component_root") + " ...");
			installations.servers.set(installations.servers.indexOf(server), new Installations.Server(server.sid(), server.number(),
					server.path(), server.host(), server.version(), components(server.components(), options.get("components"))));
			installations.save();
			installations.say("Components of system " + server.sid() + " updated");
		} else {
			return installations.fail("Wrong usage! Unknown or missing action '" + action + "' (--action=install|update_components)");
		}
		installations.writeLog();
		return 0;
	}

	/** The union of two comma-separated component lists. */
	private static String components(String installed, String added) {
		TreeSet<String> all = new TreeSet<>(List.of(installed.split(",")));
		all.addAll(List.of(added.split(",")));
		all.remove("");
		return String.join(",", all);
	}
}
