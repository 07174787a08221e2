package stubs.client;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The keys of the hdbuserstore stand-in (see HdbUserStoreStandIn), which hdbsql reads too: per
 * operating system user one file hdbuserstore/&lt;user&gt;.properties under HDB_STUB_HOME (env
 * HDB_STUB_HOME, property hdb.stub.home or ./hdbstub), with &lt;KEY&gt;.env (host:port[;host:port]
 * [@DATABASE]), &lt;KEY&gt;.user and &lt;KEY&gt;.password for each key.
 */
final class UserStore {

	private final File file;
	private final Properties keys = new Properties();

	UserStore(String osUser) throws IOException {
		String home = System.getenv("HDB_STUB_HOME");
		File directory = new File(home != null ? home : System.getProperty("hdb.stub.home", "hdbstub"), "hdbuserstore");
		this.file = new File(directory, (osUser != null ? osUser : System.getProperty("user.name")) + ".properties").getAbsoluteFile();
		if (file.exists()) {
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				keys.load(reader);
			}
		}
	}

	File file() {
		return file;
	}

	boolean has(String key) {
		return keys.containsKey(key + ".env");
	}

	/** The value of field env, user or password of the key. */
	String get(String key, String field) {
		return keys.getProperty(key + "." + field);
	}

	/** The keys, sorted. */
	SortedSet<String> names() {
		TreeSet<String> names = new TreeSet<>();
		for (String name : keys.stringPropertyNames()) {
			names.add(name.substring(0, name.lastIndexOf('.')));
		}
		return names;
	}

	void set(String key, String env, String user, String password) throws IOException {
		keys.setProperty(key + ".env", env);
		keys.setProperty(key + ".user", user);
		keys.setProperty(key + ".password", password);
		save();
	}

	void delete(String key) throws IOException {
		for (String field : new String[] { "env", "user", "password" }) {
			keys.remove(key + "." + field);
		}
		save();
	}

	private void save() throws IOException {
		file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			keys.store(writer, "keys of the hdbuserstore stand-in");
		}
	}
}
