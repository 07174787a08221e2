package stubs.install;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Command line of the installation stand-ins (see Installations): options --name=value or
 * --name value, -x value, and flags --name. A flag gets the value "" (or the one after '=').
 */
final class Options {

	final Map<String, String> values = new LinkedHashMap<>();
	/** The first wrong argument, told as "Wrong usage! ..."; null when all are right. */
	String wrongUsage = null;

	Options(String[] args, Set<String> flags, Set<String> withValue) {
		for (int i = 0; i < args.length && wrongUsage == null; i++) {
			String arg = args[i];
			String name = arg.replaceFirst("^--?", "");
			String value = null;
			if (name.contains("=")) {
				value = name.substring(name.indexOf('=') + 1);
				name = name.substring(0, name.indexOf('='));
			}
			if (name.equals(arg) || !(flags.contains(name) || withValue.contains(name))) {
				wrongUsage = "Wrong usage! Unknown option or argument '" + arg + "'";
			} else if (value == null && withValue.contains(name)) {
				if (i + 1 < args.length) {
					value = args[++i];
				} else {
					wrongUsage = "Wrong usage! Option '" + arg + "' needs a value";
				}
			}
			values.put(name, value == null ? "" : value);
		}
	}

	boolean has(String name) {
		return values.containsKey(name);
	}

	/** The value, or "" when the option is missing. */
	String get(String name) {
		return values.getOrDefault(name, "");
	}
}
