package stubs.sum;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the monitoring interface of a SUM process, which SumMailNotifier asks for the
 * current task. It answers in this project's own request path and format (see
 * com.sap.lm.sl.upg.notifier.SlpMonitorRequestor and SlpMonitorRequestFactory):
 * {@code GET /slpmonitor/<sum.sid>/abap/task} and {@code .../java/task}, with basic
 * authentication by sum.user and sum.pwd, answered with one {@code <task>} document.
 * <p>
 * Its settings are the notifier's own keys in a properties file: sum.host (the address it binds,
 * e.g. 127.0.0.1), sum.port (0 picks a free port), sum.user, sum.pwd, sum.sid. The task comes from
 * the file task.properties beside that file, read again on every request, so editing it moves
 * the SUM between its states; both sides (abap, java) report the same task:
 * <pre>
 * state=running | dialog | buckets
 * messages=dialog text or broken buckets (\n between lines)
 * errors=error text the dialog shows
 * logs=log of the error as prefix.logdir.filename
 * </pre>
 * Start: {@code java -cp stubs/target/stubs.jar stubs.sum.SumMonitor <settings file>}.
 */
public final class SumMonitor {

  private final HttpServer server;
  private final File taskFile;

  private SumMonitor(Properties settings, File taskFile) throws IOException {
    this.taskFile = taskFile;
    String sid = settings.getProperty("sum.sid", "").trim();
    String user = settings.getProperty("sum.user", "").trim();
    String pwd = settings.getProperty("sum.pwd", "");
    server = HttpServer.create(new InetSocketAddress(settings.getProperty("sum.host", "").trim(),
        Integer.parseInt(settings.getProperty("sum.port", "").trim())), 0);
    server.createContext("/slpmonitor/" + sid + "/", this::answer).setAuthenticator(
        new BasicAuthenticator("SUM") {
          @Override
          public boolean checkCredentials(String name, String password) {
            return user.equals(name) && pwd.equals(password);
          }
        });
    server.start();
  }

  /** Starts the stand-in with the settings of the given file and its task.properties. */
  public static SumMonitor start(File settingsFile) throws IOException {
    return new SumMonitor(load(settingsFile), new File(settingsFile.getAbsoluteFile().getParentFile(),
        "task.properties"));
  }

  /** The port it listens on. */
  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Stops it at once. */
  public void stop() {
    server.stop(0);
  }

  private static Properties load(File file) throws IOException {
    Properties props = new Properties();
    try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
      props.load(reader);
    }
    return props;
  }

  private void answer(HttpExchange exchange) throws IOException {
    int status;
    String body;
    String path = exchange.getRequestURI().getPath();
    String context = exchange.getHttpContext().getPath();
    if (!"GET".equals(exchange.getRequestMethod())) {
      status = 405;
      body = "GET only";
    } else if (!path.equals(context + "abap/task") && !path.equals(context + "java/task")) {
      status = 404;
      body = "No such task: " + path;
    } else {
      try {
        body = taskDocument(load(taskFile));
        status = 200;
      } catch (Exception e) {
        status = 500;
        body = "Cannot report the task of " + taskFile + ": " + e.getMessage();
      }
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type",
        (status == 200 ? "application/xml" : "text/plain") + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String taskDocument(Properties task) throws Exception {
    String state = task.getProperty("state", "").trim();
    if (!state.equals("running") && !state.equals("dialog") && !state.equals("buckets")) {
      throw new IllegalStateException("state is \"" + state + "\", not running, dialog or buckets");
    }
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = doc.createElement("task");
    doc.appendChild(root);
    root.setAttribute("dialog", String.valueOf(state.equals("dialog")));
    root.setAttribute("bucket", String.valueOf(state.equals("buckets")));
    if (!state.equals("running")) {
      addText(root, "messages", task.getProperty("messages", ""));
    }
    if (state.equals("dialog")) {
      addText(root, "errors", task.getProperty("errors", ""));
      addText(root, "extlogs", task.getProperty("logs", ""));
    }
    StringWriter out = new StringWriter();
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }

  private static void addText(Element parent, String name, String text) {
    Element element = parent.getOwnerDocument().createElement(name);
    element.setTextContent(text.trim());
    parent.appendChild(element);
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("Usage: java -cp stubs/target/stubs.jar stubs.sum.SumMonitor <settings file>");
      System.exit(1);
    }
    SumMonitor monitor = start(new File(args[0]));
    System.out.printf("SUM monitor stand-in on %s, port %d; task file %s (Ctrl-C stops it)%n",
        monitor.server.getAddress().getAddress().getHostAddress(), monitor.getPort(), monitor.taskFile);
  }
}
