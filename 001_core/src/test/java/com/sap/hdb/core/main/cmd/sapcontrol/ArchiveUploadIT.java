/*
 * Each test builds archives in the JUnit folder, runs HdbCmdMain against the service of a
 * SAPControl, and checks the printed lines and then the files left on disk or in the service's
 * state. Successful runs print "true" and then the target path. The upload actions
 * (INSERT_EXTRACT, INSERT_DOWNLOAD, INSERT_EXTRACT_DU) add a third line that maps each archive
 * name to SUCCESS. Commands that upload get the connection arguments from StandinDatabase.tenant
 * with the SYSTEMDB password. Each SAPControl is opened in try-with-resources, so its service
 * stops even when an assertion fails.
 */
package com.sap.hdb.core.main.cmd.sapcontrol;

import static com.sap.hdb.core.main.cmd.StandinDatabase.SYSTEMDB_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BACKUP_ARCHIVES (EXTRACT, INSERT_EXTRACT, INSERT_DOWNLOAD) and INSTALL_HANA_COMPONENT
 * (INSERT_EXTRACT, INSERT_EXTRACT_DU): the archives are extracted on the database host, or first
 * uploaded into tables of the stand-in database server and fetched there by a script that
 * OSExecute of the SAPControl stand-in runs with the stand-in of hdbcli, then handed to hdblcm or
 * regi.
 */
class ArchiveUploadIT {

  /**
   * File's string form is its path, so this reads HDBLCMEXE=<ROOT>/stubs/bin/hdblcm. Both
   * INSTALL_HANA_COMPONENT runs get it, including the delivery-unit run, which sets no components.
   */
  private static final String HDBLCMEXE = "HDBLCMEXE=" + new File(HdbCmd.ROOT, "stubs/bin/hdblcm");

  /**
   * A new folder for each test. It holds the archives, the hdbstub state of SAPControl and, in
   * most tests, the extraction target.
   */
  @TempDir
  File dir;

  /** A zip archive with the given files (name, content), and the signature manifest that is never extracted. */
  private File zip(String name, String... files) throws Exception {
    // The archive is written straight into dir under the given name, so a second call with the
    // same name overwrites it.
    File zip = new File(dir, name);
    // Closing the stream writes the zip's central directory, so the archive is only readable once
    // this block has ended.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // The manifest entry is written empty. The target.list() checks below expect only the backup
      // files, so a META-INF folder in the target would fail them.
      out.putNextEntry(new ZipEntry("META-INF/SAPMANIFEST.MF"));
      // The files argument alternates name and content, and i steps by two. ("a", "x", "b", "y")
      // yields entries a and b. An odd count makes files[i + 1] throw
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < files.length; i += 2) {
        out.putNextEntry(new ZipEntry(files[i]));
        // putNextEntry closes the previous entry, so no closeEntry call is needed between the
        // files.
        out.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return zip;
  }

  /**
   * Each call opens its own SAPControl. Only the first two archives are used: two are joined by a
   * colon, as in <dir>/b0.zip:<dir>/b1.zip, and any third is dropped. An empty archives array
   * makes archives[0] throw.
   */
  private HdbCmd.Result backupArchives(String action, File target, File... archives) throws Exception {
    try (SAPControl sapControl = new SAPControl(dir)) {
      return sapControl.run(SAPControl.PASSWORD, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=BACKUP_ARCHIVES", SYSTEMDB_PASSWORD,
          "BACKUP_ARCHIVE_ACTION=" + action, "BACKUP_ARCHIVE_TARGET=" + target, "BACKUP_ARCHIVE_NAME=" + archives[0]
              + (archives.length > 1 ? ":" + archives[1] : "")));
    }
  }

  /**
   * Sorts in place and returns the same array, because File.list gives no fixed order. A missing
   * target makes list() return null, and then the sort throws NullPointerException.
   */
  private static String[] sorted(String[] names) {
    Arrays.sort(names);
    return names;
  }

  /**
   * EXTRACT unpacks the local zips straight into target, with no upload, so there is no third map
   * line.
   */
  @Test
  void backupArchivesAreExtractedOnTheHost() throws Exception {
    File target = new File(dir, "data");
    HdbCmd.Result result = backupArchives("EXTRACT", target, zip("b0.zip", "COMPLETE_databackup_0_1", "data 0"),
        zip("b1.zip", "COMPLETE_databackup_1_1", "data 1"));

    // The message argument joins stderr and the log, so a failure shows why the command broke.
    assertEquals(List.of("true", target.getPath()), result.lines(), result.stderr() + result.log());
    assertArrayEquals(new String[] {"COMPLETE_databackup_0_1", "COMPLETE_databackup_1_1"}, sorted(target.list()));
  }

  /**
   * INSERT_EXTRACT first stores both zips in database tables, then the host fetches and unpacks
   * them.
   */
  @Test
  void uploadedBackupArchivesAreExtractedOnTheHost() throws Exception {
    File target = new File(dir, "data");
    HdbCmd.Result result = backupArchives("INSERT_EXTRACT", target, zip("b0.zip", "COMPLETE_databackup_0_1", "data 0"),
        zip("b1.zip", "COMPLETE_databackup_1_1", "data 1"));

    // Only the first two lines are fixed; the third is the map of upload results.
    assertEquals(List.of("true", target.getPath()), result.lines().subList(0, 2), result.stderr() + result.log());
    // Strips the braces and splits on ", ", so the map's order does not matter: "{b1.zip=SUCCESS,
    // b0.zip=SUCCESS}" becomes the set {b0.zip=SUCCESS, b1.zip=SUCCESS}.
    assertEquals(Set.of("b0.zip=SUCCESS", "b1.zip=SUCCESS"), Set.of(result.lines().get(2).replaceAll("[{}]", "").split(", ")));
    assertArrayEquals(new String[] {"COMPLETE_databackup_0_1", "COMPLETE_databackup_1_1"}, sorted(target.list()));
    // Reading one file's content back shows each entry kept its own data through the upload and
    // fetch, with no swap.
    assertEquals("data 1", Files.readString(new File(target, "COMPLETE_databackup_1_1").toPath()));
  }

  /**
   * INSERT_DOWNLOAD fetches the uploaded zip to the host but does not unpack it.
   */
  @Test
  void uploadedBackupArchivesAreDownloadedToTheHost() throws Exception {
    File target = new File(dir, "data");
    File archive = zip("b0.zip", "COMPLETE_databackup_0_1", "data 0");
    HdbCmd.Result result = backupArchives("INSERT_DOWNLOAD", target, archive);

    assertEquals(List.of("true", target.getPath(), "{b0.zip=SUCCESS}"), result.lines(), result.stderr() + result.log());
    // A byte-for-byte comparison shows the zip arrives unchanged, under its own name, in target.
    assertArrayEquals(Files.readAllBytes(archive.toPath()), Files.readAllBytes(new File(target, "b0.zip").toPath()));
  }

  @Test
  void anUploadedComponentIsInstalledByHdblcmOnTheHost() throws Exception {
    // INSTALL_SERVER runs first with the hdbinst script under SID TST. The last check expects afl
    // listed together with server in the installations file.
    HdbCmd.Result install = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=INSTALL_SERVER", "HDBINSTEXE=" + new File(HdbCmd.ROOT, "stubs/bin/hdbinst"),
        "DATABASE_SID=TST", "INSTANCE_NUMBER=00", "SAPMNT_DIRECTORY=/hana/shared", "DATABASE_HOSTNAME=localhost",
        "SIDADM_PASSWORD=" + SAPControl.PASSWORD, "DATABASE_SYSTEM_USER_PASSWORD=" + StandinDatabase.SYSTEM_PASSWORD);
    // The only payload entry is a manifest holding a release line under SAP_HANA_AFL.
    File archive = zip("AFL.zip", "SAP_HANA_AFL/manifest", "release: 2.00.059");
    try (SAPControl sapControl = new SAPControl(dir)) {
      // The component is uploaded, extracted into dir and handed to hdblcm with
      // INSTALLATION_COMPONENTS=afl.
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=INSTALL_HANA_COMPONENT",
          SYSTEMDB_PASSWORD, "ARCHIVE_ACTION=INSERT_EXTRACT", HDBLCMEXE, "ARCHIVES=" + archive, "INSTALLATION_COMPONENTS=afl",
          "ARCHIVE_TARGET=" + dir));

      assertEquals(List.of("true", dir.getPath(), "{AFL.zip=SUCCESS}"), result.lines(), result.stderr() + result.log());
      // The trace file of the download-and-install step lies under hdbstub/sapcontrol/work. The
      // message shows the whole trace on failure.
      assertTrue(sapControl.state("work/TST_ARCHIVE_DOWNLOAD_EXTRACT_COMPONENT.trc").contains("Components of system TST updated"),
          sapControl.state("work/TST_ARCHIVE_DOWNLOAD_EXTRACT_COMPONENT.trc"));
    }
    // Entries in the installations file are tab-led and end in a newline, so the exact
    // "\tafl,server\n" pins afl and server on one line.
    assertTrue(Files.readString(new File(dir, "hdbstub/install/installations").toPath()).contains("\tafl,server\n"));
  }

  /** Uploads a delivery unit with INSERT_EXTRACT_DU to the target: regi on the host imports it from there. */
  private void deliveryUnitIsImportedByRegiFrom(File target) throws Exception {
    // The file holds plain text. The checks below look only at the path that regi is handed, not
    // at what the file contains.
    File archive = new File(dir, "HANA_UMML.tgz");
    Files.writeString(archive.toPath(), "delivery unit");
    try (SAPControl sapControl = new SAPControl(dir)) {
      // INSERT_EXTRACT_DU names no components, since a delivery unit goes to regi, not to hdblcm.
      HdbCmd.Result result = sapControl.run(SAPControl.PASSWORD, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=INSTALL_HANA_COMPONENT",
          SYSTEMDB_PASSWORD, "ARCHIVE_ACTION=INSERT_EXTRACT_DU", HDBLCMEXE, "ARCHIVES=" + archive, "ARCHIVE_TARGET=" + target));

      assertEquals(List.of("true", target.getPath(), "{HANA_UMML.tgz=SUCCESS}"), result.lines(), result.stderr() + result.log());
    }
    // regi records one tab-separated line: the path under deliveryUnits of the target, the user
    // SWPM20LOADER and localhost:30015. trim drops the trailing newline.
    assertEquals(new File(target, "deliveryUnits/HANA_UMML.tgz") + "\tSWPM20LOADER\tlocalhost:30015",
        Files.readString(new File(dir, "hdbstub/regi/imports").toPath()).trim());
  }

  @Test
  void anUploadedDeliveryUnitIsImportedByRegiOnTheHost() throws Exception {
    // The target is dir itself, which already exists.
    deliveryUnitIsImportedByRegiFrom(dir);
  }

  /** The download script keeps a percent sign of the target folder's name as it is. */
  @Test
  void anUploadedDeliveryUnitReachesATargetWithAPercentSignInItsName() throws Exception {
    // The name holds a literal "%20". If the download script decoded it, the file would land in
    // "du files" and the regi path check would fail.
    File target = new File(dir, "du%20files");
    // Created beforehand, so this target exists just as dir does in the other delivery-unit test.
    target.mkdir();
    deliveryUnitIsImportedByRegiFrom(target);
  }
}
