package stubs.install;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for hdbupdreg, the importer of delivery units (see README, "Stand-ins"; started by
 * stubs/bin/hdbupdreg): {@code --batch --read_password_from_stdin=xml --delivery_unit=a1:a2
 * --system_user=USER}, the password of that user as one line of XML on stdin
 * ({@code <Passwords><system_user_password>..</system_user_password></Passwords>}). Each archive
 * (separated by the path separator or ',') must be a file; the imports are recorded, a line
 * "archive TAB user" each, in hdbupdreg/imports under HDB_STUB_HOME. A wrong call prints "Wrong
 * usage! ...", a failed one "err: ..."; both end with exit code 1.
 */
public final class HdbUpdRegStandIn {

	private static final Set<String> FLAGS = Set.of("batch", "read_password_from_stdin");
	private static final Set<String> WITH_VALUE = Set.of("delivery_unit", "system_user");

	private HdbUpdRegStandIn() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	private static int run(String[] args) throws Exception {
		Options options = new Options(args, FLAGS, WITH_VALUE);
		Installations installations = new Installations("hdbupdreg", args);
		if (options.wrongUsage != null) {
			return installations.fail(options.wrongUsage);
		}
		if (!options.has("batch") || !options.get("read_password_from_stdin").equals("xml")) {
			return installations.fail("Wrong usage! Only the batch mode with passwords as XML on stdin is provided"
					+ " (--batch --read_password_from_stdin=xml)");
		}
		if (options.get("delivery_unit").isEmpty() || options.get("system_user").isEmpty()) {
			return installations.fail("Wrong usage! Options --delivery_unit and --system_user are needed");
		}
		String password = Installations.readPasswordXml().getOrDefault("system_user_password", "");
		if (password.isEmpty() || password.equals("null")) {
			return installations.fail("err: the password of user " + options.get("system_user") + " is missing on stdin");
		}
		List<String> imports = new ArrayList<>();
		for (String archive : options.get("delivery_unit").split("[," + File.pathSeparator + "]")) {
			File file = new File(archive.trim());
			if (!file.isFile()) {
				return installations.fail("err: delivery unit archive '" + archive + "' not found");
			}
			installations.say("Importing delivery unit archive " + file.getAbsolutePath() + " ...");
			imports.add(file.getAbsolutePath() + "\t" + options.get("system_user"));
		}
		File state = new File(Installations.home(), "hdbupdreg/imports");
		Files.createDirectories(state.getParentFile().toPath());
		Files.write(state.toPath(), imports, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		installations.say(imports.size() + " delivery unit archive(s) imported");
		installations.writeLog();
		return 0;
	}
}
