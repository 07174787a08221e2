/*
 * Checks StackXmlReader with a stack.xml resource next to the test class and with files that
 * cannot be read. findDUs returns the listed components in document order, each with its name,
 * type and printable version, and the constructor already throws for a missing or malformed file.
 */
package com.sap.hdb.sl.lib.du;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class StackXmlReaderTest {

	@TempDir
	File dir;

	@Test
	void findsTheDatabaseComponentsOfTheStackInOrder() throws Exception {
		String path = new File(getClass().getResource("stack.xml").toURI()).getPath();

		List<DUInStack> dus = new StackXmlReader(path).findDUs();

		assertEquals(3, dus.size());
		assertEquals("HANA_UMML", dus.get(0).getDELIVERY_UNIT());
		assertEquals("DU", dus.get(0).getType());
		assertEquals("2.0.3", dus.get(0).printVersion());
		assertEquals("LCAPPS", dus.get(1).getDELIVERY_UNIT());
		assertEquals("plugin", dus.get(1).getType());
		assertEquals("2.00.045.01", dus.get(1).printVersion());
		assertEquals("EPMMDS", dus.get(2).getDELIVERY_UNIT());
		// For EPMMDS only an upper bound is checked: its version must be at most 1.0.0.
		assertTrue(new DU("EPMMDS", "1", "0", "0").getDuVersion().isVersionBiggerOrEqual(dus.get(2).getDuVersion()));
	}

	@Test
	void aMissingOrBrokenFileThrowsWhatTheCallersCatch() throws Exception {
		assertThrows(IOException.class, () -> new StackXmlReader(new File(dir, "none.xml").getPath()));

		File broken = new File(dir, "broken.xml");
		// The component element is never closed, so parsing fails with a SAXException, not an
		// IOException.
		Files.writeString(broken.toPath(), "<stack><component type=\"DU\" name=\"X\"></stack>");
		assertThrows(SAXException.class, () -> new StackXmlReader(broken.getPath()));
	}
}
