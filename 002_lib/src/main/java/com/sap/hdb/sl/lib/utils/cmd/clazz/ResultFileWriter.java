package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the results of a command to the result file, one line per value.
 * <p>
 * A run starts with an empty file: one writer is made per run (CmdClazzRunnerImpl), and batch
 * commands hand that same writer to their sub-commands, so the file holds exactly the lines of
 * the current run. Nothing closes the writer, so each line is written and the file closed again
 * at once.
 * </p>
 */
public class ResultFileWriter {

	private final File resultFile;

	public ResultFileWriter(String fileName) {
		this.resultFile = new File(fileName);
		write(new String[0], false);
	}

	public synchronized void append(String line) {
		write(new String[] { line }, true);
	}

	/**
	 * Writes each value on a line of its own.
	 */
	public synchronized void append(String[] lines) {
		write(lines, true);
	}

	private void write(String[] lines, boolean append) {
		try (PrintWriter writer = new PrintWriter(new FileWriter(resultFile, append))) {
			for (String line : lines) {
				writer.println(line);
			}
			if (writer.checkError()) {
				throw new IOException("Could not write to " + resultFile.getAbsolutePath());
			}
		} catch (IOException e) {
			throw new HdbException("Could not write result file " + resultFile.getAbsolutePath() + ": " + e.getMessage(), e);
		}
	}
}
