package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts HdbCmdMain from the built jars in dist/, in its own JVM and working directory, as README
 * does, with the stand-ins of stubs/ keeping their state under that directory.
 */
public final class HdbCmd {

  /** Exit code, result file lines, stderr and log of one run. */
  public record Result(int exitCode, List<String> lines, String stderr, String log) {
  }

  /** The project's root directory. */
  public static final File ROOT = new File(System.getProperty("project.root", "..")).getAbsoluteFile();

  /** The stand-in JDBC driver jar, for JDBC_PATH. */
  public static final String JDBC_PATH = new File(ROOT, "stubs/target/ngdbc.jar").getPath();

  private HdbCmd() {
  }

  public static Result run(File workDir, String... args) throws Exception {
    return run(workDir, Map.of(), args);
  }

  /** Runs HdbCmdMain with the arguments NAME=value and the given environment variables added. */
  public static Result run(File workDir, Map<String, String> env, String... args) throws Exception {
    return run(workDir, env, new File("/dev/null"), args);
  }

  /** Runs HdbCmdMain as {@link #run(File, String...)} does; the run must end with exit code 0. */
  public static Result runOk(File workDir, String... args) throws Exception {
    return runOk(workDir, Map.of(), args);
  }

  /** Runs HdbCmdMain as {@link #run(File, Map, String...)} does; the run must end with exit code 0. */
  public static Result runOk(File workDir, Map<String, String> env, String... args) throws Exception {
    Result result = run(workDir, env, args);
    assertEquals(0, result.exitCode(), result.stderr() + result.log());
    return result;
  }

  /** Writes the text to the file of that name in the working directory. */
  public static File file(File workDir, String name, String text) throws Exception {
    return Files.writeString(new File(workDir, name).toPath(), text).toFile();
  }

  /** Runs HdbCmdMain with the arguments NAME=value and the text on its standard input. */
  public static Result runWithStdin(File workDir, String stdin, String... args) throws Exception {
    return run(workDir, Map.of(), file(workDir, "stdin.txt", stdin), args);
  }

  private static Result run(File workDir, Map<String, String> env, File stdin, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
        new File(ROOT, "dist").getPath() + File.separator + "*", "com.sap.hdb.core.main.cmd.HdbCmdMain"));
    command.addAll(List.of(args));
    File result = new File(workDir, "HdbStdout.txt");
    File stderr = new File(workDir, "stderr.txt");
    File log = new File(workDir, "HdbCmdOut.log");
    Files.deleteIfExists(result.toPath());
    Files.deleteIfExists(log.toPath());
    ProcessBuilder builder = new ProcessBuilder(command).directory(workDir).redirectError(stderr)
        .redirectOutput(new File(workDir, "stdout.txt")).redirectInput(ProcessBuilder.Redirect.from(stdin));
    builder.environment().put("HDB_STUB_HOME", new File(workDir, "hdbstub").getAbsolutePath());
    builder.environment().putAll(env);
    int exitCode = builder.start().waitFor();
    return new Result(exitCode, result.exists() ? Files.readAllLines(result.toPath()) : List.of(),
        Files.readString(stderr.toPath(), StandardCharsets.UTF_8),
        log.exists() ? Files.readString(log.toPath(), StandardCharsets.UTF_8) : "");
  }
}
