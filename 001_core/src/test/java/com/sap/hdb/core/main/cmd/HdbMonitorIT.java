/*
 * Builds the layout HDBMONITOR looks in: a hdbclient link in the working directory to the
 * directory of the driver jar, and an UPGANA.XML whose EXECUTION phase surrounds the present
 * moment. One monitor pass must then write a CSV holding the header and one sample row tagged with
 * that phase.
 */
package com.sap.hdb.core.main.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HDBMONITOR against the stand-in database server, whose load history holds one sample of its start: the driver is
 * in dir/hdbclient, so the upgrade analysis UPGANA.XML and the CSV are in dir/doc/analysis.
 */
class HdbMonitorIT {

  @TempDir
  File dir;

  @Test
  void theLoadHistoryOfTheUpgradeGoesToTheCsvWithItsPhase() throws Exception {
    // Files.createSymbolicLink throws on file systems or for users that do not allow symbolic
    // links.
    Files.createSymbolicLink(new File(dir, "hdbclient").toPath(), new File(HdbCmd.JDBC_PATH).getParentFile().toPath());
    File analysis = new File(dir, "doc/analysis");
    analysis.mkdirs();
    long now = System.currentTimeMillis();
    // The phase runs from 3600000 ms before to 3600000 ms after now, so the sample taken during
    // the run falls inside EXECUTION.
    Files.writeString(new File(analysis, "UPGANA.XML").toPath(), "<upgana><phase name=\"EXECUTION\" start=\""
        + new Timestamp(now - 3600000) + "\" end=\"" + new Timestamp(now + 3600000) + "\"/></upgana>");

    // sleep=1 and keeprunning=false make the monitor stop after its first sample instead of
    // polling on, which gives the two CSV lines checked below.
    HdbCmd.Result result = HdbCmd.runOk(dir, "HDB_CMD_CLAZZ_NAME=HDBMONITOR", "DATABASE_HOSTNAME=localhost",
        "INSTANCE_NUMBER=" + StandinDatabase.INSTANCE_NUMBER, "DATABASE_SID=" + StandinDatabase.SID,
        "DATABASE_SYSTEM_USER_PASSWORD=" + StandinDatabase.SYSTEM_PASSWORD, "JDBC_PATH=" + new File(dir, "hdbclient/ngdbc.jar"),
        "ADD_OPTIONS=sleep=1,keeprunning=false");

    assertEquals(List.of("true"), result.lines());
    List<String> csv = Files.readAllLines(new File(analysis, "HDBMONITOR.CSV").toPath());
    assertEquals(List.of("#HOST:TIMESTAMP:USED_MEMORY:MAX_MEMORY:CPU:DISK_USED_MB:DISK_SIZE_MB:PHASE"), csv.subList(0, 1));
    assertEquals(2, csv.size(), csv.toString());
    // The row is separated by semicolons although the header uses colons; the timestamp is matched
    // only by its characters, since its value depends on when the run happens.
    assertTrue(csv.get(1).matches("hdbhost;[-0-9: .]+;4096;16384;15;10240;102400;EXECUTION"), csv.get(1));
  }
}
