/*
 * Runs the command line programs SumTools and Version through Programs.run, with the temporary
 * directory as the first argument, and checks their exit code, their printed output and the files
 * they write. Every run's output is passed as the assertion message, so a failing check shows what
 * the program printed.
 */
package com.sap.lm.sl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SumToolsIT {

  /**
   * JUnit creates a fresh directory for each test, so input and output files never carry over
   * between tests.
   */
  @TempDir
  File dir;

  @Test
  void zipfilesPacksTheMappedFilesRelativeToTheBaseDirectory() throws Exception {
    File base = new File(dir, "base");
    new File(base, "docs").mkdirs();
    Files.writeString(new File(base, "docs/a.txt").toPath(), "A");
    Files.writeString(new File(base, "b.txt").toPath(), "B");
    File mapping = new File(dir, "mapping.txt");
    // The mapping has a comment line, the directory docs, a file that does not exist and b.txt
    // twice.
    Files.writeString(mapping.toPath(), "# comment\ndocs\nmissing.txt\nb.txt\nb.txt\n");
    File zip = new File(dir, "out.zip");

    Programs.Run run = Programs.run(dir, "com.sap.lm.sl.SumTools", "zipfiles", base.getAbsolutePath(),
        mapping.getAbsolutePath(), zip.getAbsolutePath());

    assertEquals(0, run.exitCode(), run.out());
    try (ZipFile zipFile = new ZipFile(zip)) {
      // Two entries means the comment and the missing file added nothing, docs was expanded to
      // docs/a.txt, and the repeated b.txt was packed only once.
      assertEquals(2, zipFile.size());
      assertTrue(zipFile.getEntry("docs/a.txt") != null && zipFile.getEntry("b.txt") != null);
    }
  }

  @Test
  void zipfilesWithARelativeBaseDirectoryNamesTheEntriesFromTheBase() throws Exception {
    new File(dir, "base").mkdirs();
    Files.writeString(new File(dir, "base/b.txt").toPath(), "B");
    Files.writeString(new File(dir, "mapping.txt").toPath(), "b.txt\n");

    // All three paths are relative, and the zip is then looked up inside dir.
    Programs.Run run = Programs.run(dir, "com.sap.lm.sl.SumTools", "zipfiles", "base", "mapping.txt", "out.zip");

    assertEquals(0, run.exitCode(), run.out());
    try (ZipFile zipFile = new ZipFile(new File(dir, "out.zip"))) {
      // The entry must be named b.txt, not base/b.txt.
      assertTrue(zipFile.getEntry("b.txt") != null, run.out());
    }
  }

  @Test
  void convertxmlTransformsWithTheStylesheet() throws Exception {
    File xml = new File(dir, "in.xml");
    Files.writeString(xml.toPath(), "<stack><component name=\"HDB\"/></stack>");
    File xsl = new File(dir, "in.xsl");
    // The text output method writes "name=" and then the component's name attribute, with no XML
    // declaration, so the file must hold exactly "name=HDB".
    Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:template match=\"/\">name=<xsl:value-of select=\"stack/component/@name\"/>"
        + "</xsl:template></xsl:stylesheet>");
    File out = new File(dir, "out.txt");

    Programs.Run run = Programs.run(dir, "com.sap.lm.sl.SumTools", "convertxml", xml.getPath(), xsl.getPath(),
        out.getPath());

    assertEquals(0, run.exitCode(), run.out());
    assertEquals("name=HDB", Files.readString(out.toPath()));
  }

  @Test
  void aMissingInputEndsWithExitCodeOne() throws Exception {
    // Neither input file exists in dir.
    Programs.Run run = Programs.run(dir, "com.sap.lm.sl.SumTools", "convertxml", "none.xml", "none.xsl", "out");

    assertEquals(1, run.exitCode());
    assertTrue(run.out().contains("does not exist"), run.out());
  }

  @Test
  void versionPrintsItsTwoComparisons() throws Exception {
    Programs.Run run = Programs.run(dir, "com.sap.lm.sl.analytics.util.Version");

    assertEquals(0, run.exitCode(), run.out());
    // Both lines come from Version's own main, in the form of its toString and the comparison sign
    // it prints.
    assertTrue(run.out().contains("Version [versionStr=1.2.3.4.] > Version [versionStr=1.2.3.]"), run.out());
    assertTrue(run.out().contains("Version [versionStr=58.000] < Version [versionStr=58.00.1]"), run.out());
  }
}
