/*
 * Stand-in for the SAPControl web service of a database instance (README, "Stand-ins"): publishes
 * SAPControlService on 127.0.0.1 with HTTP basic authentication.
 */
package stubs.sapcontrol;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Endpoint;

/**
 * Publishes SAPControlService with the JAX-WS runtime on 127.0.0.1, the WSDL at ?wsdl. SOAP calls
 * need HTTP basic authentication with SIDADM_ID and SIDADM_PASSWORD (wrong ones get HTTP 401);
 * the WSDL is served to anyone, as the client fetches it before it sets its credentials.
 * <p>
 * Settings (arguments NAME=value):
 * <ul>
 * <li>SIDADM_ID, SIDADM_PASSWORD: the credentials the service accepts (required)</li>
 * <li>INSTANCE_NUMBER (default 00); PORT (default 5&lt;INSTANCE_NUMBER&gt;13, 0 takes a free one)</li>
 * <li>DIR_INSTANCE: instance directory (default stubs/instance beside the stubs jar or classes)</li>
 * <li>OS_PLATFORM (default this machine's os.name); VERSION: the version text GetVersionInfo
 * gives (default none)</li>
 * <li>PROCESSES: comma-separated names of the instance's processes (default
 * daemon,nameserver,indexserver)</li>
 * <li>HDB_STUB_HOME: state directory (default env HDB_STUB_HOME, property hdb.stub.home or
 * ./hdbstub); this stand-in keeps its state in its subdirectory sapcontrol</li>
 * </ul>
 * The commands OSExecute runs get DIR_INSTANCE and HDB_STUB_HOME in their environment.
 */
public class SAPControlStandIn {

	private final HttpServer server;
	private final Endpoint endpoint;

	public SAPControlStandIn(Map<String, String> settings) throws IOException {
		String user = required(settings, "SIDADM_ID");
		String password = required(settings, "SIDADM_PASSWORD");
		String instanceNumber = settings.getOrDefault("INSTANCE_NUMBER", "00");
		int port = Integer.parseInt(settings.getOrDefault("PORT", "5" + instanceNumber + "13"));
		File home = new File(settings.getOrDefault("HDB_STUB_HOME", defaultHome())).getAbsoluteFile();
		String dirInstance = settings.getOrDefault("DIR_INSTANCE", defaultInstanceDirectory());

		Map<String, String> parameters = new HashMap<>();
		parameters.put("DIR_INSTANCE", dirInstance);
		parameters.put("OS_PLATFORM", settings.getOrDefault("OS_PLATFORM", System.getProperty("os.name")));
		Map<String, String> environment = new HashMap<>();
		environment.put("DIR_INSTANCE", dirInstance);
		environment.put("HDB_STUB_HOME", home.getPath());
		List<String> processes = Arrays.asList(settings.getOrDefault("PROCESSES", "daemon,nameserver,indexserver").split(","));
		SAPControlService service = new SAPControlService(parameters, environment, settings.get("VERSION"), processes,
				new File(home, "sapcontrol"));

		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpContext context = this.server.createContext("/");
		context.setAuthenticator(new BasicAuthenticator("SAPControl") {
			@Override
			public Result authenticate(HttpExchange exchange) {
				if ("GET".equals(exchange.getRequestMethod())) {
					return new Success(new HttpPrincipal("", "SAPControl"));
				}
				return super.authenticate(exchange);
			}

			@Override
			public boolean checkCredentials(String name, String given) {
				boolean valid = user.equals(name) && password.equals(given);
				if (!valid) {
					System.err.println("SAPControl stand-in: refused the credentials of user " + name);
				}
				return valid;
			}
		});
		this.endpoint = Endpoint.create(service);
		this.endpoint.publish(context);
		this.server.start();
	}

	/** The port the service listens on. */
	public int getPort() {
		return this.server.getAddress().getPort();
	}

	/** The URL of the WSDL, as SAP_CONTROL_WSDL_URL takes it. */
	public String getWsdlUrl() {
		return "http://127.0.0.1:" + getPort() + "/?wsdl";
	}

	public void stop() {
		this.endpoint.stop();
		this.server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> settings = new HashMap<>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq <= 0) {
				System.err.println("Arguments are NAME=value: " + arg);
				System.exit(1);
			}
			settings.put(arg.substring(0, eq).trim().toUpperCase(), arg.substring(eq + 1).trim());
		}
		SAPControlStandIn standIn;
		try {
			standIn = new SAPControlStandIn(settings);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
			return;
		}
		System.out.println("SAPControl stand-in listening, WSDL at " + standIn.getWsdlUrl());
	}

	private static String required(Map<String, String> settings, String name) {
		String value = settings.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Setting " + name + " is missing (arguments NAME=value)");
		}
		return value;
	}

	private static String defaultHome() {
		String home = System.getenv("HDB_STUB_HOME");
		return home != null ? home : System.getProperty("hdb.stub.home", "hdbstub");
	}

	/** stubs/instance: the stubs jar and the classes directory both lie in stubs/target. */
	private static String defaultInstanceDirectory() {
		try {
			File code = new File(SAPControlStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(code.getParentFile().getParentFile(), "instance").getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
