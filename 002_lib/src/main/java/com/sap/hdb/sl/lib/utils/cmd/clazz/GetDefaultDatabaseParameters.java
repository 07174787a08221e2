/*
 * Emits default database configuration parameters as quoted, comma-separated rows of config file,
 * section, name, value and a persistence flag through the result writer, and can mirror each row
 * as a Parameter element in an XML file. setArguments must run first: it reads the one-host flag
 * and memory size and clears any old XML file, and the result writer must be set before execute.
 * execute writes the XML header, then the parameters from DatabaseXmlParameter flagged permanent,
 * then a memory limit on one-host setups, then the static and log mode defaults flagged
 * non-permanent, and finally closes the XML root.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.BooleanParameter;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration.ConfigFileName;
import com.sap.hdb.sl.lib.instance.DatabaseXmlParameter;
import com.sap.hdb.sl.lib.instance.FileParameter;
import com.sap.hdb.sl.lib.instance.IntegerParameter;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GetDefaultDatabaseParameters implements CmdClazz {

	/**
	 * Built once when the class loads. The outer map is unmodifiable, and its inner maps are plain
	 * HashMaps, so the order of sections and parameters within a file is not fixed.
	 */
	private final static Map<ConfigFileName, Map<String, Map<String, String>>> DEFAULT_PARAMETER_VALUES = loadDefaultParameterValues();
	private ResultFileWriter resultFileWriter;
	private boolean oneHost;
	/**
	 * Memory size in MB, read only when oneHost is true, so it stays 0 otherwise.
	 */
	private long totalMemory;
	/**
	 * Stays null unless XML_PARAMETER_FILE is given, and appendXmlParameterFile is only reached
	 * when useXmlParameterFile was set alongside it.
	 */
	private File xmlParameterFile;
	
	/**
	 * False: only result.dat is written.
	 * True: all parameters are additionally written to the XML parameter file.
	 */
	private boolean useXmlParameterFile = false;

	protected GetDefaultDatabaseParameters() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {

		if (parameters.containsKey(CmdClazzParameterName.ONE_HOST)) {

			// If ONE_HOST is absent, oneHost stays false and no memory limit row is written.
			oneHost = parameters.get(CmdClazzParameterName.ONE_HOST, BooleanParameter.class).getBooleanValue();
		
			if (oneHost) {
			
				totalMemory = parameters.get(CmdClazzParameterName.TOTAL_MEMORY_MB, IntegerParameter.class)
						.getIntegerValue();

				// Zero passes this check and yields a global_allocation_limit of 0 in execute.
				if (totalMemory < 0) {
					throw new HdbException("The total amount of memory must not be negative.");
				}
			}
		}
		
		if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETER_FILE)) {
			this.xmlParameterFile = parameters.get(CmdClazzParameterName.XML_PARAMETER_FILE, FileParameter.class).getFile();
			this.useXmlParameterFile = true;
			// appendXmlParameterFile always opens the file in append mode, so an existing file is
			// removed here; otherwise a previous run's content would precede the new XML header.
			if (this.xmlParameterFile.exists()) {
				this.xmlParameterFile.delete();
			}
		}
	}

	/**
	 *  If there are default parameters they are set here to be used in file: result.dat
	 */
	private static Map<ConfigFileName, Map<String, Map<String, String>>> loadDefaultParameterValues() {

		// The EnumMap iterates config files in the declaration order of ConfigFileName, and
		// addParameters writes them in that order.
		Map<ConfigFileName, Map<String, Map<String, String>>> defaultParameterValues = new EnumMap<ConfigFileName, Map<String, Map<String, String>>>(
				ConfigFileName.class);
		
		Map<String, String> parameterValueMap = new HashMap<String, String>();
		
		parameterValueMap.put("savepoint_interval_s","300");
		
		Map<String, Map<String, String>> sectionMap = new HashMap<String, Map<String, String>>();
		
		sectionMap.put("persistence", parameterValueMap);
		
		defaultParameterValues.put(ConfigFileName.GLOBAL_INI, sectionMap);
		
		// Each section gets its own value map; reusing the persistence map would mix mergedog
		// entries into global.ini's persistence section.
		parameterValueMap = new HashMap<String, String>();
		parameterValueMap.put("num_merge_token","200");
		parameterValueMap.put("token_per_table","2");
		parameterValueMap.put("auto_merge_decision_func","DMS>5000 and (DUC<0.1 or 0.05*DRC>=DUC)");
		parameterValueMap.put("critical_merge_decision_func","DMS>12000 and (DUC<0.1 or 0.05*DRC>=DUC)");
		
		// A new section map for the second config file, holding both mergedog and
		// optimize_compression.
		sectionMap = new HashMap<String, Map<String, String>>();
		sectionMap.put("mergedog", parameterValueMap);
		
		parameterValueMap = new HashMap<String, String>();
		parameterValueMap.put("min_hours_since_last_merge_of_part","0");
		sectionMap.put("optimize_compression", parameterValueMap);
		
		defaultParameterValues.put(ConfigFileName.INDEXSERVER_INI, sectionMap);

		return Collections.unmodifiableMap(defaultParameterValues);
	}

	/**
	 *  If there are log mode parameters they are set here to be used in file: result.dat
	 */
	private static Map<ConfigFileName, Map<String, Map<String, String>>> log_modeParameterValues() {

		// Built fresh on each call and passed as a separate map, so the log_mode row is written
		// after all other defaults.
		Map<ConfigFileName, Map<String, Map<String, String>>> defaultParameterValues = new EnumMap<ConfigFileName, Map<String, Map<String, String>>>(
				ConfigFileName.class);

		Map<String, String> parameterValueMap = new HashMap<String, String>();
		parameterValueMap.put("log_mode", "overwrite");

		Map<String, Map<String, String>> sectionMap = new HashMap<String, Map<String, String>>();
		sectionMap.put("persistence", parameterValueMap);

		defaultParameterValues.put(ConfigFileName.GLOBAL_INI, sectionMap);

		return Collections.unmodifiableMap(defaultParameterValues);
	}

	@Override
	public void execute() {
		
		if (useXmlParameterFile) {
			// Header and opening root tag go out as a single line before any Parameter element.
			appendXmlParameterFile("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<Parameters>");
		}
		
		// all parameters in XML parameter file
		addParameters(DatabaseXmlParameter.DEFAULT_PARAMETER_VALUES, true);

		if (oneHost) {
			// The limit is 80 percent of total memory, rounded: 16000 MB gives 12800, and 1001 MB
			// gives 800.8, which rounds to 801.
			long global_allocation_limit = Math.round(totalMemory * 0.8);
			// This row is hard-wired as persistent and goes only to the result writer, never to
			// the XML file.
			resultFileWriter.append("\"" + ConfigFileName.GLOBAL_INI + "\",\"memorymanager\",\"global_allocation_limit\",\"" + global_allocation_limit + "\",\"true\"");
		}
		
		// default parameters
		addParameters(DEFAULT_PARAMETER_VALUES, false);
		
		// default value for log mode parameter
		addParameters(log_modeParameterValues(), false);
		
		// The closing tag is only reached if every earlier append succeeded.
		if (useXmlParameterFile) {
			appendXmlParameterFile("</Parameters>");
		}

	}

	/**
	 *  Adds for each parameter a line with comma separated values in result.dat
	 *  and, if enabled, an entry in the XML parameter file
	 */
	private void addParameters(Map<ConfigFileName, Map<String, Map<String, String>>> parameterValues, boolean permanent) {
	
		// The loops walk file, then section, then parameter, so rows from one section stay
		// together.
		for (Map.Entry<ConfigFileName, Map<String, Map<String, String>>> configFileEntry : parameterValues.entrySet()) {

			ConfigFileName configFileName = configFileEntry.getKey();

			for (Map.Entry<String, Map<String, String>> sectionEntry : configFileEntry.getValue().entrySet()) {

				String section = sectionEntry.getKey();

				for (Map.Entry<String, String> parameterEntry : sectionEntry.getValue().entrySet()) {
					
					// defaults can be null, so skip null values
					if (parameterEntry.getValue() == null) {
						// A null value produces neither a result row nor an XML element.
						continue;
					}

					String parameterName = parameterEntry.getKey();
					// Embedded double quotes are doubled so the quoted field stays intact: a"b
					// becomes a""b. The XML CDATA receives this doubled form too.
					String parameterValue = parameterEntry.getValue().replaceAll(Pattern.quote("\""), "\"\"");

					// For savepoint_interval_s the row holds the config file name, "persistence",
					// "savepoint_interval_s", "300" and "false", each in double quotes.
					resultFileWriter.append("\"" + configFileName.toString() + "\",\"" + section + "\",\"" + parameterName + "\",\"" + parameterValue + "\",\"" + String.valueOf(permanent) + "\"");

					if (useXmlParameterFile) {

						// One line per parameter, written with its own open and close of the file.
						appendXmlParameterFile(new StringBuilder()
								.append("<Parameter><ConfigurationFile>")
								.append(configFileName.toString())
								.append("</ConfigurationFile>")
								.append("<Section>").append(section).append("</Section>")
								.append("<ParameterName>").append(parameterName).append("</ParameterName>")
								.append("<ParameterValue><![CDATA[").append(parameterValue).append("]]></ParameterValue>")
								.append("<Persistent>").append(String.valueOf(permanent)).append("</Persistent>")
								.append("</Parameter>")
								.toString());
					}
				}
			}
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
	
	/**
	 *  Appends a line (String) to the XML parameter file.
	 */
	private void appendXmlParameterFile(String line) {
		
		// Opening the file per call keeps no handle between calls, so the file is complete on disk
		// after each line.
		PrintWriter pW = null;
		FileWriter fW = null;
		
		try {
			fW = new FileWriter(this.xmlParameterFile, true);
			pW = new PrintWriter(fW);
			pW.println(line);
			pW.flush();
		} catch (IOException e) {
			// Open or write failures are rethrown as HdbException and stop execute midway.
			throw new HdbException(e);
		} finally {
			if (null != pW) {
				// Closing the PrintWriter closes the FileWriter beneath it. A failure on the extra
				// FileWriter close is only logged. If the FileWriter could not be created, pW is
				// null and nothing is closed.
				pW.close();
				try {
					fW.close();
				} catch (IOException e) {
					LogFactory.writeLogEntry(getClass(), e.getMessage());
				}
			}
		}
	}
}
