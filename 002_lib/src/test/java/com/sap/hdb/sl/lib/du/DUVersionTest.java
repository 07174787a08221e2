/*
 * Checks DUVersion.isVersionBiggerOrEqual, which orders two versions by version, then support
 * package, then patch, comparing each part as a number.
 */
package com.sap.hdb.sl.lib.du;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DUVersionTest {

	private static DUVersion v(String version, String sp, String patch) {
		return new DUVersion(version, sp, patch);
	}

	@Test
	void versionThenSpThenPatchDecide() {
		// 2.1.0 against 2.0.9: the higher support package decides before the patch is looked at,
		// so the patch 9 above 0 does not matter.
		assertTrue(v("2", "1", "0").isVersionBiggerOrEqual(v("2", "0", "9")));
		assertFalse(v("2", "0", "9").isVersionBiggerOrEqual(v("2", "1", "0")));
		assertTrue(v("3", "0", "0").isVersionBiggerOrEqual(v("2", "9", "9")));
		assertFalse(v("2", "0", "2").isVersionBiggerOrEqual(v("2", "0", "3")));
		assertTrue(v("2", "0", "3").isVersionBiggerOrEqual(v("2", "0", "3")));
	}

	@Test
	void partsCompareAsNumbersNotText() {
		// "10" is above "9" although it sorts before it as text; leading zeros do not count and a
		// missing part counts as 0.
		assertTrue(v("2", "10", "0").isVersionBiggerOrEqual(v("2", "9", "0")));
		// The version part holds dot-separated parts of its own, so 2.00 and 2.0 must compare as
		// equal; the check is made in both directions because either order must answer true.
		assertTrue(v("2.00", "045", "01").isVersionBiggerOrEqual(v("2.0", "45", "1")));
		assertTrue(v("2.0", "45", "1").isVersionBiggerOrEqual(v("2.00", "045", "01")));
		assertTrue(v("2", "", "").isVersionBiggerOrEqual(v("2.0", "0", "0")));
		assertFalse(v("2", "", "").isVersionBiggerOrEqual(v("2.1", "0", "0")));
	}
}
