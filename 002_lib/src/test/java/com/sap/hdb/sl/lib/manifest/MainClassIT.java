package com.sap.hdb.sl.lib.manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Runs against the packaged library jar, whose manifest carries the com.sap.hdb.sl.lib section. */
class MainClassIT {

  private static String printed(String... args) throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      MainClass.main(args);
    } finally {
      System.setOut(stdout);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  void printsTheCoreSectionAndEachAttribute() throws Exception {
    String[] lines = printed().split("\\R");

    assertEquals("package: com.sap.hdb.sl.lib", lines[0]);
    assertEquals("Implementation-Title: com.sap.hdb.sl.lib", lines[1]);
    assertEquals(7, lines.length);
  }

  @Test
  void printsOneAttributeAskedForWithItsTrailingColon() throws Exception {
    assertEquals("API-Version: 1.0", printed("-a", "API-Version:").trim());
  }
}
