/*
 * Checks that UpgAnaXmlReader reads named phases with start and end times from an XML file. The
 * run starts at the start of the first phase and finishes at the end of the last one, and
 * findPhase maps a timestamp to the phase that covers it.
 */
package com.sap.hdb.sl.lib.hdbmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgAnaXmlReaderTest {

	@TempDir
	File dir;

	@Test
	void phasesCoverTheirTimesAndRunSpansAllPhases() throws Exception {
		File xml = new File(dir, "UPGANA.XML");
		Files.writeString(xml.toPath(), "<upgana>\n"
				+ "  <phase name=\"PREPARE\" start=\"2024-05-01 10:00:00\" end=\"2024-05-01 10:40:00\"/>\n"
				+ "  <phase name=\"DOWNTIME\" start=\"2024-05-01 10:50:00\" end=\"2024-05-01 12:00:00\"/>\n"
				+ "</upgana>\n");

		UpgAnaXmlReader reader = new UpgAnaXmlReader(xml);

		assertEquals(Timestamp.valueOf("2024-05-01 10:00:00"), reader.getStartTimestamp());
		assertEquals(Timestamp.valueOf("2024-05-01 12:00:00"), reader.getFinishTimestamp());
		// 10:40:00 is exactly the end of PREPARE and still maps to it, so a phase end counts as
		// inside the phase.
		assertEquals("PREPARE", reader.findPhase(Timestamp.valueOf("2024-05-01 10:40:00")).getPhaseName());
		assertEquals("DOWNTIME", reader.findPhase(Timestamp.valueOf("2024-05-01 11:00:00")).getPhaseName());
		// 10:45:00 falls in the gap between 10:40 and 10:50, so no phase covers it and a phase
		// named UNKNOWN comes back, not null.
		assertEquals("UNKNOWN", reader.findPhase(Timestamp.valueOf("2024-05-01 10:45:00")).getPhaseName());
		assertThrows(FileNotFoundException.class, () -> new UpgAnaXmlReader(new File(dir, "missing.xml")));
	}
}
