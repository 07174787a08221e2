package stubs.install;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * State and shared steps of the stand-ins for the installation programs hdbinst, hdbuninst, hdblcm
 * and hdbupdreg (see README, "Stand-ins"). What they install is recorded in one file,
 * install/installations under HDB_STUB_HOME (env HDB_STUB_HOME, property hdb.stub.home or
 * ./hdbstub), one tab-separated line per installation:
 * <pre>
 * SERVER  SID  NN  path  host  version  components
 * CLIENT  path  version  SID
 * </pre>
 * Each run writes its output also to a log file in that directory and names it in its last line.
 */
final class Installations {

	/** The version of the software these stand-ins install. */
	static final String VERSION = "2.00.070.00.1700000000";

	/** One installed system: the database instance NN of SID, installed in path. */
	record Server(String sid, String number, String path, String host, String version, String components) {
	}

	/** One installed client. */
	record Client(String path, String version, String sid) {
	}

	final List<Server> servers = new ArrayList<>();
	final List<Client> clients = new ArrayList<>();

	private final File directory = new File(home(), "install");
	private final File file = new File(directory, "installations");
	private final String program;
	private final List<String> log = new ArrayList<>();

	Installations(String program, String[] args) {
		this.program = program;
		log.add(program + " " + String.join(" ", args));
		try {
			if (file.exists()) {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					String[] f = line.split("\t", -1);
					if ("SERVER".equals(f[0])) {
						servers.add(new Server(f[1], f[2], f[3], f[4], f[5], f[6]));
					} else if ("CLIENT".equals(f[0])) {
						clients.add(new Client(f[1], f[2], f[3]));
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static File home() {
		String home = System.getenv("HDB_STUB_HOME");
		return new File(home != null ? home : System.getProperty("hdb.stub.home", "hdbstub")).getAbsoluteFile();
	}

	void save() throws IOException {
		List<String> lines = new ArrayList<>();
		servers.sort(Comparator.comparing(Server::sid));
		for (Server s : servers) {
			lines.add(String.join("\t", "SERVER", s.sid(), s.number(), s.path(), s.host(), s.version(), s.components()));
		}
		for (Client c : clients) {
			lines.add(String.join("\t", "CLIENT", c.path(), c.version(), c.sid()));
		}
		Files.createDirectories(directory.toPath());
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}

	/** Prints a line and keeps it for the log. */
	void say(String line) {
		System.out.println(line);
		log.add(line);
	}

	/** Prints the error lines, writes the log and gives the exit code 1. */
	int fail(String... lines) {
		for (String line : lines) {
			say(line);
		}
		writeLog();
		return 1;
	}

	/** Writes what was said to the log file and names it. */
	void writeLog() {
		File logFile = new File(directory, program + "_" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS").format(new Date()) + ".log");
		try {
			Files.createDirectories(directory.toPath());
			Files.write(logFile.toPath(), log, StandardCharsets.UTF_8);
			System.out.println("Log file written to '" + logFile + "'");
		} catch (IOException e) {
			System.out.println("Could not write the log file " + logFile + ": " + e.getMessage());
		}
	}

	Server server(String sid) {
		return servers.stream().filter(s -> s.sid().equals(sid)).findFirst().orElse(null);
	}

	Client client(String path) {
		return clients.stream().filter(c -> c.path().equals(path)).findFirst().orElse(null);
	}

	/**
	 * Checks and records a new system; the values are those of the options --sid, --number,
	 * --sapmnt, --hostname. Gives the error lines, or none when it is installed.
	 */
	List<String> addServer(Map<String, String> options, String components) {
		String sid = options.getOrDefault("sid", "");
		String number = options.getOrDefault("number", "");
		String sapmnt = options.getOrDefault("sapmnt", "");
		if (!sid.matches("[A-Z][A-Z0-9]{2}")) {
			return List.of("err: invalid SID '" + sid + "': three characters, a capital letter first, then capital letters or digits");
		}
		if (!number.matches("[0-9]{1,2}")) {
			return List.of("err: invalid instance number '" + number + "': 00 to 99");
		}
		number = number.length() == 1 ? "0" + number : number;
		if (sapmnt.isEmpty() || !new File(sapmnt).isAbsolute()) {
			return List.of("err: the installation directory --sapmnt must be an absolute path, not '" + sapmnt + "'");
		}
		if (server(sid) != null) {
			return List.of("err: system " + sid + " is already installed in " + server(sid).path());
		}
		for (Server s : servers) {
			if (s.number().equals(number)) {
				return List.of("err: instance number " + number + " is already used by system " + s.sid());
			}
		}
		String host = options.getOrDefault("hostname", "");
		servers.add(new Server(sid, number, new File(sapmnt, sid).getPath(), host.isEmpty() ? localHost() : host, VERSION, components));
		return List.of();
	}

	private static String localHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/** Prints the installed systems, each closed by an empty line, and the instance numbers. */
	void listSystems(PrintStream out) {
		TreeSet<String> used = new TreeSet<>();
		for (Server s : servers) {
			out.println(s.sid() + " " + s.path() + " HDB_ALONE");
			out.println("HDB " + s.number() + " version: " + s.version() + " hosts: " + s.host());
			out.println();
			used.add(s.number());
		}
		if (!used.isEmpty()) {
			out.println("Already used instance numbers: " + String.join(",", used));
		}
		for (int i = 0; i < 100; i++) {
			String number = String.format("%02d", i);
			if (!used.contains(number)) {
				out.println("Next free instance number: " + number);
				break;
			}
		}
	}

	/** Reads the elements of the password XML that is the first line of stdin. */
	static Map<String, String> readPasswordXml() throws IOException {
		Map<String, String> passwords = new TreeMap<>();
		String xml = new String(System.in.readAllBytes(), StandardCharsets.UTF_8).trim();
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			NodeList nodes = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				passwords.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
			}
		} catch (Exception e) {
			// no or no valid XML on stdin: no passwords
		}
		return passwords;
	}

	/** The stubs directory: the stubs jar and the classes directory both lie in stubs/target. */
	static File stubsDirectory() {
		try {
			File code = new File(Installations.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return code.getParentFile().getParentFile();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
