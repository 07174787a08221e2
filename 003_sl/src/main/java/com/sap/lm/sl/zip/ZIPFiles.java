/*
 * Builds a ZIP archive from the files listed in a mapping file. zip gets its list from
 * getFiles2zip, which resolves each non-comment line against the base directory and keeps
 * existing, distinct paths. Each path then goes to addFile2Archive, which recurses into
 * directories and stores each regular file under a name that getZipEntryName makes relative to the
 * base directory.
 */
package com.sap.lm.sl.zip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZIPFiles {
	private String m_OutputFile;
	private String m_MappingFile;
	private String m_BaseDir;

	public ZIPFiles(String baseDir, String mappingFile, String outputFile) {
		m_OutputFile = outputFile;
		m_MappingFile = mappingFile;
		m_BaseDir = baseDir;
	}

	private String getZipEntryName(File file) {
		String path = file.getAbsolutePath();

		// Example: base "/w/out" and file "/w/out/./a/b.txt" give "/./a/b.txt", then "./a/b.txt",
		// then "a/b.txt"; if the base is not found, the absolute path is kept minus one leading
		// separator.
		int idx = path.indexOf(m_BaseDir);
		if (idx >= 0) {
			path = path.substring(idx + m_BaseDir.length());
		}

		if (path.startsWith("/") || path.startsWith("\\")) {
			path = path.substring(1);
		}
		if (path.startsWith("./") || path.startsWith(".\\")) {
			path = path.substring(2);
		}

		return path;
	}

	private LinkedList<File> getFiles2zip() throws Exception {
		File mappingFile = new File(m_MappingFile);

		LinkedList<File> files = new LinkedList<File>();
		HashMap<String, Boolean> hash = new HashMap<String, Boolean>();

		if (!mappingFile.exists()) {
			throw new Exception("Mapping file '" + m_MappingFile
					+ "' does not exist!");
		}

		FileInputStream fileStream = new FileInputStream(mappingFile);
		BufferedReader fileReader = new BufferedReader(new InputStreamReader(
				fileStream));

		try {
		String line;
		while ((line = fileReader.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with "#" are comments in the mapping file.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}

			String filePath = m_BaseDir + File.separator + line;

			// Duplicates are matched by exact string, so "a.txt" and "./a.txt" are both added.
			if (hash.containsKey(filePath)) {
				continue;
			}

			File file = new File(filePath);
			// Missing paths are dropped silently and not recorded, so a later identical line is
			// checked again.
			if (file != null && file.exists()) {
				files.add(file);
				hash.put(filePath, true);
			}
		}
		} finally {
			fileStream.close();
		}

		return files;
	}

	private void addFile2Archive(ZipOutputStream outStream, File file)
			throws Exception {

		if (file == null || !file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			for (File tmpFile : file.listFiles()) {
				addFile2Archive(outStream, tmpFile);
			}
		} else {
			String path = getZipEntryName(file);

			System.out.println("Zip file '" + path + "'");

			byte[] buffer = new byte[1024];
			int length;

			FileInputStream inStream = new FileInputStream(file);
			try {
				outStream.putNextEntry(new ZipEntry(path));

				// read returns -1 at end of file, which ends the loop; the entry is closed by the
				// next putNextEntry or by closing the stream.
				while ((length = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}
			} finally {
				inStream.close();
			}
		}
	}

	public void zip() throws Exception {
		LinkedList<File> files = getFiles2zip();

		// The list is read first, so a missing mapping file fails before the output archive is
		// created.
		FileOutputStream fileOut = new FileOutputStream(m_OutputFile);
		ZipOutputStream zipOut = new ZipOutputStream(fileOut);
		System.out.println("Create archive '" + m_OutputFile + "'");

		try {
			for (File file : files) {
				addFile2Archive(zipOut, file);
			}
		} finally {
			// Closing the ZIP stream writes the archive directory and also closes the underlying
			// file stream.
			zipOut.close();
		}
	}
}
