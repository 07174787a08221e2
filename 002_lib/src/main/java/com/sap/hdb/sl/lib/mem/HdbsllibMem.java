/*
 * Keeps key-value entries in a text file, one "[key]value" per line. Each save or delete reads the
 * whole file into a map, changes it and rewrites the file, so line order afterwards follows
 * HashMap iteration and comment or bracketless lines are not written back. getInstance creates a
 * shared instance on first use; instantiate replaces it when the parameters carry MEM_FILE_NAME.
 * The file is held in the static memFile, so every instance uses the file set by the most recent
 * constructor.
 */
package com.sap.hdb.sl.lib.mem;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * HDBsl lib in memory class, singleton class.
 */
@SuppressWarnings("nls")
public class HdbsllibMem {
	private static HdbsllibMem INSTANCE = null;
	
	/**
	 * Relative path, resolved against the process working directory.
	 */
	static String fileName  = "./HdbsllibMem.txt";
	/**
	 * Static and reassigned by each constructor through createFile.
	 */
	static File memFile = null;
	
	protected PrintWriter writer = null;
	protected BufferedReader reader = null;

	// Constructor
	public HdbsllibMem(String fileName) {
		// Creates the file if absent so the first read finds it; creation failures surface as
		// HdbException.
		createFile(fileName);
	}
	
	/**
	 * Singleton Instance.
	 * @return the shared instance
	 */
	public static HdbsllibMem getInstance() {
		// Built on the first call with the current fileName, which instantiate may already have
		// changed.
		if (null == INSTANCE)
			INSTANCE = new HdbsllibMem(fileName);
		return INSTANCE;
	}
	
	/**
	 * Instantiates HdbsllibMem instance.
	 * @param parameters command parameters, may contain the mem file name
	 */
	public static void instantiate(CmdClazzParameterMap parameters) {
		// Without the parameter the existing instance and file name stay as they are.
		if (parameters.containsKey(CmdClazzParameterName.MEM_FILE_NAME)) {
			CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.MEM_FILE_NAME);
  		fileName = parameter.getValue();
  		INSTANCE = new HdbsllibMem(fileName);
  	}
	}
	
	static String OPEN_BRACKET_KEY = "[";
	static String CLOSE_BRACKET_KEY = "]";
	/**
	 * Keys are written with their brackets, matching the key form that readMemFile extracts.
	 */
	public static String DESTVERS = "[destvers]";
	public static String HDBUSERSTORE = "[hdbuserstore]";
	
	private void createFile(String fileName) {
		File file;		
		file = new File(fileName);
		if (!file.exists()) {
			try {
				boolean created = file.createNewFile();
				// createNewFile returns false if the file appeared after the exists check.
				if (!created) {
					throw new HdbException(file + " could not be created!");
				}
			} catch (IOException e) {
				throw new HdbException(e.getMessage());
			}
		} 
		memFile = file;
	}
	
	private void createWriter(boolean append) {
		PrintWriter pw = null;
		try {
			// With append false the FileWriter truncates the file before writing.
			pw = new PrintWriter(new FileWriter(memFile, append));
		} catch (FileNotFoundException e) {
			throw new HdbException(e.getMessage());
		} catch (IOException e) {
			throw new HdbException(e.getMessage());
		}
		
		writer = pw;
	}
	
	private void createReader() {
		if (!memFile.exists() || !memFile.isFile()) {
			LogFactory.writeLogEntry(getClass(), "No memFile file found. Nothing to do.");
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(memFile));
		} catch (FileNotFoundException e) {
			throw new HdbException(e.getMessage());
		}
		
		reader = br;
	}
	
	private void write(String[] lines) {
		createWriter(false);
		for (String line : lines) {
			writer.println(line);
			writer.flush();
		}
		writer.close();
	}
	
	/**
	 * Key and value are joined with no separator, e.g. save("[destvers]", "2.0") writes
	 * "[destvers]2.0", which the reader splits at the first "]". A code without brackets cannot be
	 * read back as the same key.
	 */
	public void save (String code, String line) {
		Map<String /*code*/, String /*line*/> memMap = readMemFile();
		memMap.put(code, line);
		ArrayList<String> linesList = new ArrayList<String>();
		for (String key : memMap.keySet()) {
			linesList.add(key+memMap.get(key));
		}
		String[] lines = new String[linesList.size()];
		lines = linesList.toArray(lines);
		write(lines);
	}
	
	/**
	 * A code that is not present leaves the entries unchanged, but the file is still rewritten.
	 */
	public void delete (String code) {
		Map<String /*code*/, String /*line*/> memMap = readMemFile();
		memMap.remove(code);
		ArrayList<String> linesList = new ArrayList<String>();
		for (String key : memMap.keySet()) {
			linesList.add(key+memMap.get(key));
		}
		String[] lines = new String[linesList.size()];
		lines = linesList.toArray(lines);
		write(lines);
	}
	
	/**
	 * Returns the trimmed value, e.g. "[destvers] 2.0 " gives "2.0", or null when the key is
	 * absent.
	 */
	public String read (String code) {
		String ret = null;
		Map<String /*code*/, String /*line*/> memMap = readMemFile();
		
		ret = memMap.get(code);
		
		if (null != ret)
			ret = ret.trim();
		
		return ret;
	}
	
	private Map<String /*code*/, String /*line*/> readMemFile() {
		Map<String /*code*/, String /*line*/> memMap = new HashMap<String /*code*/, String /*line*/>();

		String l;
		try {
			createReader();
			if (null != reader) {
				while((l = reader.readLine()) != null) {
					if (isMemLine(l) && !isCommentedOut(l)) {
						// The key runs from the first "[" through the first "]"; the rest is the
						// value, so "x[a]b]c" gives key "[a]" and value "b]c". For duplicate keys
						// the later line wins.
						String key = l.substring(l.indexOf(OPEN_BRACKET_KEY), l.indexOf(CLOSE_BRACKET_KEY)+1);
						String value = l.substring(l.indexOf(CLOSE_BRACKET_KEY)+1);
						memMap.put(key, value);
					}
				}
			} else {
				LogFactory.writeLogEntry(getClass(), "No reader for memFile found. Nothing to do.");
			}
		} catch (Exception e) {
			throw new HdbException(e.getMessage());
		} finally {
			// The reader is closed in finally whether reading succeeds or fails.
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					// closing failed, nothing more to do
				}
			}
		}
		return memMap;
	}
	
	private boolean isMemLine(String line) {
		line.trim();
		// A line counts only when a "[" comes before the first "]".
		if (line.indexOf(OPEN_BRACKET_KEY) >= 0 && line.indexOf(OPEN_BRACKET_KEY) < line.indexOf(CLOSE_BRACKET_KEY)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lines starting with "#" or "--" after leading whitespace are ignored.
	 */
	private boolean isCommentedOut(String line) {
		line = line.trim();
		if (line.startsWith("#")) {
			return true;
		}
		if (line.startsWith("--")) {
			return true;
		}
		return false;
	}
}
