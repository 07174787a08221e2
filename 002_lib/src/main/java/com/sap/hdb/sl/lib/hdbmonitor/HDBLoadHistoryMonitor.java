/*
 * Exports host load history from the database for the time span of an upgrade run and labels each
 * sample with the phase active at that time. The constructor reads UPGANA.XML in the analysis
 * directory through UpgAnaXmlReader. monitor queries M_LOAD_HISTORY_HOST between that file's start
 * and finish timestamps, writes sampled rows to the output file and fills the per-metric lists.
 * The private createHtml methods render those lists into copies of bundled templates, so they only
 * have data after monitor has run.
 */
package com.sap.hdb.sl.lib.hdbmonitor;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class HDBLoadHistoryMonitor {
	File outFile;
	File hdbmonctrl;
	long ctrlTimestamp = 0;
	private JdbcConnection connection;
	private BufferedWriter bw;
	private UpgAnaXmlReader statReader;
	private File statFile;
	private File anaDir;

	/**
	 * Sizes are divided by 1024 twice and rounded to give megabytes. Rows come back in ascending
	 * time, so sampling and phase lookup follow the timeline.
	 */
	private static String M_LOAD_HISTORY_HOST_SELECT = "SELECT HOST, TIME, CPU, ROUND(MEMORY_USED/1024/1024) AS MEMORY_USED_MB, ROUND(MEMORY_ALLOCATION_LIMIT/1024/1024) AS MEMORY_ALLOCATION_LIMIT_MB, ROUND(DISK_USED/1024/1024) AS DISK_USED_MB, ROUND(DISK_SIZE/1024/1024) AS DISK_SIZE_MB FROM M_LOAD_HISTORY_HOST WHERE TIME BETWEEN ? AND ? ORDER BY TIME ASC";
	private static String M_LOAD_HISTORY_HOST_COUNT = "SELECT COUNT(*) FROM M_LOAD_HISTORY_HOST WHERE TIME BETWEEN ? AND ? ";

	private static String UPGANAXML = "UPGANA.XML";
	/**
	 * Parallel lists with one entry per written row in the same order, so index i in each list
	 * refers to the same sample.
	 */
	ArrayList<String> phaseList = new ArrayList<String>();
	ArrayList<String> memoryUsedList = new ArrayList<String>();
	ArrayList<String> allocLimitList = new ArrayList<String>();
	ArrayList<String> cpuList = new ArrayList<String>();
	ArrayList<String> diskUsedList = new ArrayList<String>();
	ArrayList<String> diskSizeList = new ArrayList<String>();

	public HDBLoadHistoryMonitor(HDBMonitorParams params) {

		this.connection = params.getConnection();
		this.anaDir = params.getAnapath();
		this.outFile = params.getOutFile();

		// A missing UPGANA.XML makes construction fail, before monitor is ever called.
		this.statFile = new File(anaDir, UPGANAXML);
		try {
			statReader = new UpgAnaXmlReader(statFile);
		} catch (FileNotFoundException e) {
			throw new HdbException("Could not find file " + statFile + " ", e);
		}
	}

	public void monitor() {
		try {
			// The output file is truncated rather than appended to, so each run replaces the
			// previous export.
			bw = new BufferedWriter(new FileWriter(outFile, false));
			bw.append("#HOST:TIMESTAMP:USED_MEMORY:MAX_MEMORY:CPU:DISK_USED_MB:DISK_SIZE_MB:PHASE");
			bw.newLine();
		} catch (IOException e) {
			LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(), "Could not write to file " + outFile);
			throw new HdbException("Could not write to file " + outFile + " ", e);
		}
		Connection con = null;
		String message = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		String host = null;
		Timestamp time = null;

		try {

			Timestamp startTime = statReader.getStartTimestamp();
			Timestamp finishTime = statReader.getFinishTimestamp();
			con = connection.getConnection();

			prepStmt = con.prepareStatement(M_LOAD_HISTORY_HOST_COUNT);
			prepStmt.setTimestamp(1, startTime);
			prepStmt.setTimestamp(2, finishTime);

			/* Take only every nth row when there are more than 1000 rows */
			rs = prepStmt.executeQuery();
			rs.next();
			int count = rs.getInt("count(*)");
			// Sampling stride: with 2500 rows, nth = 2500 / 1000 = 2, so every second row is kept;
			// with 1000 or fewer rows, nth stays 1. Because of integer division, a count of 1999
			// still gives nth = 1, so all 1999 rows are written.
			int nth = 1;
			if (count > 1000) {
				nth = count / 1000;
			}
			int row = 0;
			rs.close();
			prepStmt.close();

			prepStmt = con.prepareStatement(M_LOAD_HISTORY_HOST_SELECT);
			prepStmt.setTimestamp(1, startTime);
			prepStmt.setTimestamp(2, finishTime);

			rs = prepStmt.executeQuery();
			LogFactory.writeLogEntry(this.getClass(),
					"Run SQL command: " + M_LOAD_HISTORY_HOST_SELECT + "  (" + startTime + ", " + finishTime + ")");

			while (rs.next()) {

				row = rs.getRow();

				// getRow is 1-based. The first and last rows are kept in addition to every nth
				// row, e.g. with a count of 2500 the kept rows are 1, 2, 4 … 2500.
				if (row % nth == 0 || row == 1 || row == count) {
					host = rs.getString("HOST");
					time = rs.getTimestamp("TIME");

					String cpu = Long.toString(rs.getLong("CPU"));
					String memoryUsed = Long.toString(rs.getLong("MEMORY_USED_MB"));
					String allocLimit = Long.toString(rs.getLong("MEMORY_ALLOCATION_LIMIT_MB"));
					String diskUsed = Long.toString(rs.getLong("DISK_USED_MB"));
					String diskSize = Long.toString(rs.getLong("DISK_SIZE_MB"));

					// Looks up the phase for this sample's time in the parsed UPGANA.XML.
					UpgAnaXmlReader.UpgAnaPhase phase = statReader.findPhase(time);

					try {
						bw.append(host).append(";");
						bw.append(time.toString()).append(";");
						bw.append(memoryUsed).append(";");
						bw.append(allocLimit).append(";");
						bw.append(cpu).append(";");
						bw.append(diskUsed).append(";");
						bw.append(diskSize).append(";");
						bw.append(phase.getPhaseName());

						// Lists are updated only after every field of the row has been appended. A
						// write failure jumps to the catch, so that sample is left out of the
						// lists and the loop continues with the next row.
						phaseList.add(phase.getPhaseName());
						memoryUsedList.add(memoryUsed);
						allocLimitList.add(allocLimit);
						cpuList.add(cpu);
						diskUsedList.add(diskUsed);
						diskSizeList.add(diskSize);

						bw.newLine();

					} catch (IOException e) {
						LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(),
								"Could not write to file " + outFile);
					}
				}
			}
			rs.close();
			prepStmt.close();
			try {
				bw.flush();
				bw.close();
			} catch (IOException e) {
				LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(),
						"Could not read / write files!");
			}
		} catch (SQLException e) {
			// On an SQL failure the writer and connection are closed, and the connection reference
			// is cleared so this monitor cannot query again. An HdbException then carries the
			// message, which a close failure replaces with its own.
			message = "Error during execution of SQL command: " + M_LOAD_HISTORY_HOST_SELECT + " " + e.getMessage();
			LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(), message);
			try {
				bw.close();
			} catch (IOException e2) {
				LogFactory.writeLogExceptionEntry(this.getClass(), e2.getMessage(), "Could not read / write files!");
			}
			try {
				con.close();
			} catch (SQLException e1) {
				message = "Error during close of connection: " + e1.getMessage();
				throw new HdbException(message);
			} finally {
				this.connection = null;
			}
			throw new HdbException(message);
		}

	}

	/**
	 * Fills the memory template: the $phases line becomes the x-axis array, and the memory
	 * placeholder lines become JavaScript arrays built from the lists' toString, e.g. [512, 600].
	 */
	private void createHtmlMemory() {

		String stringPhaseList = this.phaseList2String();

		try {
			List<String> lines = this.getLinesFromTemplate("/com/sap/hdb/sl/lib/hdbmonitor/PerformanceMonitor.html");

			File perfHtml = new File(this.anaDir, "PerformanceMonitor.html");
			BufferedWriter writer = new BufferedWriter(new FileWriter(perfHtml, false));
			// replace
			for (String line : lines) {

				// The whole template line is replaced, not just the placeholder, so any other text
				// on that line is dropped.
				if (line.contains("$phases")) {
					line = "var xValues = " + stringPhaseList + ";";
				}

				if (line.contains("$memoryUsedList")) {
					line = "var memoryUsedValues = " + this.memoryUsedList.toString() + ";";
				}

				if (line.contains("$allocLimitList")) {
					line = "var allocLimitValues = " + this.allocLimitList.toString() + ";";
				}

				writer.append(line);
				writer.newLine();
			}

			writer.flush();
			writer.close();
		} catch (IOException e) {
			LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(), "Could not read / write files!");
			throw new HdbException(e.getMessage());
		}

	}

	/**
	 * Same substitution as the memory page, with cpuList as the only data series.
	 */
	private void createHtmlCPU() {

		String stringPhaseList = this.phaseList2String();

		try {
			List<String> lines = this.getLinesFromTemplate("/com/sap/hdb/sl/lib/hdbmonitor/PerformanceMonitorCPU.html");

			File perfHtml = new File(this.anaDir, "PerformanceMonitorCPU.html");
			BufferedWriter writer = new BufferedWriter(new FileWriter(perfHtml, false));
			// replace
			for (String line : lines) {

				if (line.contains("$phases")) {
					line = "var xValues = " + stringPhaseList + ";";
				}

				if (line.contains("$cpuList")) {
					line = "var cpuValues = " + this.cpuList.toString() + ";";
				}
				writer.append(line);
				writer.newLine();
			}

			writer.flush();
			writer.close();
		} catch (IOException e) {
			LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(), "Could not read / write files!");
			throw new HdbException(e.getMessage());
		}

	}

	/**
	 * Same substitution for disk usage, writing both the used and total size series.
	 */
	private void createHtmlDisk() {

		String stringPhaseList = this.phaseList2String();

		try {
			List<String> lines = this.getLinesFromTemplate("/com/sap/hdb/sl/lib/hdbmonitor/PerformanceMonitorDisk.html");

			File perfHtml = new File(this.anaDir, "PerformanceMonitorDisk.html");
			BufferedWriter writer = new BufferedWriter(new FileWriter(perfHtml, false));
			// replace
			for (String line : lines) {

				if (line.contains("$phases")) {
					line = "var xValues = " + stringPhaseList + ";";
				}

				if (line.contains("$diskUsedList")) {
					line = "var diskUsedList = " + this.diskUsedList.toString() + ";";
				}

				if (line.contains("$diskSizeList")) {
					line = "var diskSizeList = " + this.diskSizeList.toString() + ";";
				}

				writer.append(line);
				writer.newLine();
			}

			writer.flush();
			writer.close();
		} catch (IOException e) {
			LogFactory.writeLogExceptionEntry(this.getClass(), e.getMessage(), "Could not read / write files!");
			throw new HdbException(e.getMessage());
		}

	}

	/**
	 * Reads a classpath resource as UTF-8 lines. If the resource is absent, the list is empty and
	 * the generated page is empty as well.
	 */
	private List<String> getLinesFromTemplate(String resource) throws IOException {
		InputStream in = this.getClass().getResourceAsStream(resource);
		List<String> lines = new ArrayList<String>();
		if (in != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;

			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
			br.close();
			in.close();
		}
		return lines;
	}

	/**
	 * Builds a JavaScript array literal of quoted phase names, each followed by a comma and a
	 * space, e.g. ['A', 'B', ]; an empty list gives [].
	 */
	private String phaseList2String() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String phase : this.phaseList) {
			sb.append("'").append(phase).append("'").append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

}
