/*
 * Checks two rules of HDIHelper. The first is which release numbers need HDI, given as an int or
 * as text. The second is how a container info file is read: a first line
 * HDI_CONTAINER_GROUP=<group>, then one container per line, with an empty or missing file giving
 * no group and no containers.
 */
package com.sap.hdb.sl.lib.hdi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HDIHelperTest {

	@Test
	void sapBasisNeedsHdiFrom752To759AndFrom769() {
		// The ranges are 752 to 759 and from 769 up; 751, 760 and 768 test the edges on both sides
		// of the gap.
		assertFalse(HDIHelper.sapBasisNeedsHdi(751));
		assertTrue(HDIHelper.sapBasisNeedsHdi(752));
		assertTrue(HDIHelper.sapBasisNeedsHdi(759));
		assertFalse(HDIHelper.sapBasisNeedsHdi(760));
		assertFalse(HDIHelper.sapBasisNeedsHdi(768));
		assertTrue(HDIHelper.sapBasisNeedsHdi(769));

		// the text form as HDI_CHECK reports it; unknown or non-numeric releases need no HDI
		assertTrue(HDIHelper.sapBasisNeedsHdi("754"));
		assertFalse(HDIHelper.sapBasisNeedsHdi("0"));
		assertFalse(HDIHelper.sapBasisNeedsHdi("7.54"));
		assertFalse(HDIHelper.sapBasisNeedsHdi((String) null));
	}

	@Test
	void containerInfoFileGivesGroupAndContainersAsHdiMigrateWritesThem(@TempDir File dir) throws IOException {
		File info = new File(dir, "HdiContainers");

		// written like HDIMigrate on the source: group line first, then the containers appended
		PrintWriter pw = new PrintWriter(new FileWriter(info, false));
		pw.println("HDI_CONTAINER_GROUP=SAPABAP1");
		pw.close();
		// The file is reopened in append mode, so the group line stays first. The blank line
		// between C1 and C2 must not show up in the container list.
		pw = new PrintWriter(new FileWriter(info, true));
		pw.println("C1");
		pw.println("");
		pw.println("C2");
		pw.close();

		assertEquals("SAPABAP1", HDIHelper.getContainerGroupFromContainerInfoFile(info));
		assertEquals(Arrays.asList("C1", "C2"), HDIHelper.getContainersFromContainerInfoFile(info));

		// the source creates the file empty when it finds no group
		File empty = new File(dir, "empty");
		assertTrue(empty.createNewFile());
		assertNull(HDIHelper.getContainerGroupFromContainerInfoFile(empty));
		assertEquals(Collections.emptyList(), HDIHelper.getContainersFromContainerInfoFile(empty));

		File missing = new File(dir, "missing");
		// A missing file is not an error: as with the empty file, the group is null and the list
		// is empty.
		assertNull(HDIHelper.getContainerGroupFromContainerInfoFile(missing));
		assertEquals(Collections.emptyList(), HDIHelper.getContainersFromContainerInfoFile(missing));
	}
}
