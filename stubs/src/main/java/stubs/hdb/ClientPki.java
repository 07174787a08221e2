/*
 * Stand-in for the database server (README, "Stand-ins"): the root certificate of the client PKI
 * that ALTER SYSTEM CLIENTPKI UPDATE ROOT CA makes.
 */
package stubs.hdb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** A new self-signed CA certificate, made with the keytool of the running Java, in PEM form. */
final class ClientPki {

  private ClientPki() {
  }

  static String rootCertificate(String commonName) throws SQLException {
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    Path directory = null;
    try {
      directory = Files.createTempDirectory("clientpki");
      String keystore = directory.resolve("root.p12").toString();
      List<String> store = List.of("-keystore", keystore, "-storetype", "PKCS12", "-storepass", "clientpki");
      keytool(keytool, store, "-genkeypair", "-alias", "root", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
          "-dname", "CN=" + commonName, "-ext", "bc:c");
      String pem = keytool(keytool, store, "-exportcert", "-rfc", "-alias", "root");
      String end = "-----END CERTIFICATE-----";
      return pem.substring(pem.indexOf("-----BEGIN CERTIFICATE-----"), pem.indexOf(end) + end.length());
    } catch (IOException e) {
      throw new SQLException("[2]: general error: client PKI root certificate not created: " + e.getMessage(), "HY000", 2, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new SQLException("[2]: general error: interrupted", "HY000", 2, e);
    } finally {
      delete(directory);
    }
  }

  /** Runs keytool with the keystore options and the arguments; its standard output. */
  private static String keytool(String keytool, List<String> store, String... args) throws IOException, InterruptedException {
    List<String> command = new ArrayList<>(List.of(keytool));
    command.addAll(List.of(args));
    command.addAll(store);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (process.waitFor() != 0) {
      throw new IOException(output);
    }
    return output;
  }

  private static void delete(Path directory) {
    if (directory == null) {
      return;
    }
    try (Stream<Path> paths = Files.walk(directory)) {
      paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    } catch (IOException e) {
      // a temporary directory left behind
    }
  }
}
