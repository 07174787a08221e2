package com.sap.lm.sl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts a program of the built jars in its own JVM, as README does. */
public final class Programs {

  /** Exit code and standard output of one run. */
  public record Run(int exitCode, String out) {
  }

  private Programs() {
  }

  public static Run run(File workDir, String mainClass, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), mainClass));
    command.addAll(List.of(args));
    File out = new File(workDir, "program.out");
    Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
        .redirectOutput(out).start();
    int exitCode = process.waitFor();
    return new Run(exitCode, Files.readString(out.toPath(), StandardCharsets.UTF_8));
  }
}
