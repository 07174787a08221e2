/*
 * Checks that two DatabaseTimeZone objects are equal only when both offset and name match.
 */
package com.sap.hdb.sl.lib.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class DatabaseTimeZoneTest {

	private static DatabaseTimeZone zone(int offset, String name) {
		DatabaseTimeZone tz = new DatabaseTimeZone();
		tz.setOffset(offset);
		tz.setName(name);
		return tz;
	}

	@Test
	void hostsWithSameOffsetAndNameShareOneTimeZone() {
		// Two separately built objects are compared, so equals must compare values, not identity.
		assertEquals(zone(3600, "CET"), zone(3600, "CET"));
		assertNotEquals(zone(3600, "CET"), zone(7200, "CET"));
		assertNotEquals(zone(3600, "CET"), zone(3600, "WAT"));
	}
}
