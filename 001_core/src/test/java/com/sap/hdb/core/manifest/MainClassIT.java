/*
 * Each test runs one manifest printer's main through printed and checks the captured text. printed
 * swaps System.out for a UTF-8 buffer, runs the call, and puts the original stream back in
 * finally, so a failing main still leaves stdout restored. The tests then split the text on any
 * line break.
 */
package com.sap.hdb.core.manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Both manifest printers, run against the packaged jars, whose manifests carry the sections
 * com.sap.hdb.core and com.sap.hdb.sl.lib.
 */
class MainClassIT {

  /**
   * Lets both printers' static main methods, which take String[] and may throw, be passed as
   * method references.
   */
  interface Main {
    void run(String[] args) throws Exception;
  }

  private static String printed(Main main, String... args) throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      main.run(args);
    } finally {
      System.setOut(stdout);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  void printsTheCoreSectionAndEachAttribute() throws Exception {
    // split drops trailing empty strings, so a final line break does not add to the counts below.
    String[] lines = printed(MainClass::main).split("\\R");

    assertEquals("package: com.sap.hdb.core", lines[0]);
    assertEquals("Implementation-Title: com.sap.hdb.core", lines[1]);
    assertEquals(7, lines.length);
  }

  @Test
  void printsOneAttributeAskedForWithItsTrailingColon() throws Exception {
    // trim strips the line break that follows the single printed attribute.
    assertEquals("API-Version: 1.0", printed(MainClass::main, "-a", "API-Version:").trim());
  }

  @Test
  void printsTheLibrarySectionAndEachAttribute() throws Exception {
    String[] lines = printed(com.sap.hdb.sl.lib.manifest.MainClass::main, "--version").split("\\R");

    assertEquals("package: com.sap.hdb.sl.lib", lines[0]);
    assertEquals("Implementation-Title: com.sap.hdb.sl.lib", lines[1]);
    assertEquals(7, lines.length);
  }
}
