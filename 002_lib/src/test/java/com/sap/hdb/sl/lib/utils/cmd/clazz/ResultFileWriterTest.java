/*
 * Checks that ResultFileWriterFactory.getWriter empties an existing result file and that each
 * append is on disk before it returns, with one line per string of an array.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultFileWriterTest {

	@TempDir
	File dir;

	@Test
	void runStartsFreshFileAndEachAppendIsOnDiskAtOnce() throws Exception {
		File result = new File(dir, "HdbStdout.txt");
		Files.write(result.toPath(), List.of("line of an earlier run"));

		ResultFileWriter writer = ResultFileWriterFactory.getWriter(result.getPath());
		// The leftover line of an earlier run is gone as soon as the writer exists, before any
		// append.
		assertEquals(List.of(), Files.readAllLines(result.toPath()));

		writer.append("true");
		assertEquals(List.of("true"), Files.readAllLines(result.toPath()));
		writer.append(new String[] { "h1:30015", "h2:30015" });
		assertEquals(List.of("true", "h1:30015", "h2:30015"), Files.readAllLines(result.toPath()));
	}
}
