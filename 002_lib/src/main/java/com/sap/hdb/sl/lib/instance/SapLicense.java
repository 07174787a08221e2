/*
 * Parses SAP license text from a file path, a File or a string into an object whose fields hold
 * the recognised key=value entries, and keeps the full text so it can be passed on. Every entry
 * point ends in fromReader, which collects the lines, checks for the begin marker, parses the two
 * dates and then sets the fields. The path constructor fills this instance, while the static
 * factories create a new one. The raw text is what toString, getValue and setHanaLicense return or
 * send, the last one to the database as SET SYSTEM LICENSE.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SapLicense implements CmdClazzParameter {

	/**
	 * The marker line has no '=', so it is stored as a property key, and fromReader checks for
	 * that key; if the marker is missing, parsing ends with IllegalArgumentException.
	 */
	private static final String LICENSE_START_TOKEN = "----- Begin SAP License -----";
	private Sid sapSystem;
	private String hardwareKey;
	private String instNo;
	private Date begin;
	private Date expiration;
	private String lkey;
	private String swProductName;
	private String swProductLimit;
	private String systemNr;
	/**
	 * Raw license text as read, with lines joined by \n; it stays null until a parse has run, for
	 * example after the no-argument constructor.
	 */
	private String license;
	private CmdClazzParameterNameIF parameterName;

	public SapLicense() {}

	/**
	 * Fills this instance from the file; a missing file is logged and rethrown as HdbException,
	 * and the reader is closed whether parsing succeeds or fails.
	 */
	public SapLicense(String licenseFilePath) {
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader(new File(licenseFilePath)));
			fromReader(fileReader, this);
		} catch (FileNotFoundException e) {
			LogFactory.writeLogEntry(SapLicense.class, e.getMessage());
			throw new HdbException(e);
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					// No handling needed.
				}
			}
		}
	}
	
	/**
	 * Takes the license path from the SAP_LICENSE_FILE entry of the parameter map and reads that
	 * file as the path constructor does.
	 */
	public SapLicense(CmdClazzParameterMap parameters) {
		this(parameters.get(CmdClazzParameterName.SAP_LICENSE_FILE).getValue());
	}
	
	public static SapLicense fromString(String licenseString) {
		BufferedReader stringReader = null;
		try {
			stringReader = new BufferedReader(new StringReader(licenseString));
			return fromReader(stringReader);
		} finally {
			if (stringReader != null) {
				try {
					stringReader.close();
				} catch (IOException e) {
					// No handling needed.
				}
			}
		}
	}
	
	public static SapLicense fromFile(File licenseFile) throws HdbException {
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader(licenseFile));
			return fromReader(fileReader);
		} catch (FileNotFoundException e) {
			LogFactory.writeLogEntry(SapLicense.class, e.getMessage());
			throw new HdbException(e);
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					// No handling needed.
				}
			}
		}
	}
	
	/**
	 * Reads all lines into a Properties map and a text copy, then copies the known keys into the
	 * target. Keys are matched exactly as written, so a line like ' BEGIN=...' with a leading
	 * space is not found. Absent keys leave fields null, and when a key repeats, the last line
	 * wins.
	 */
	private static SapLicense fromReader(BufferedReader r, SapLicense license) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Properties licenseProperties = new Properties();
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				if (sb.length() > 0) {
					//No \r\n - Java doc: The line terminator is one of a line feed ('\n'), carriage return ('\r'), or carriage return followed immediately by a linefeed.
					// = drop information that license file was ending with \r\n
					sb.append("\n");
				}
				// Appended before the blank-line check, so empty lines still appear in the stored
				// text even though they produce no property.
				sb.append(line);
				if (line.trim().isEmpty()) {
					continue;
				}
				// Splits at the first '=' only: 'LKEY=ab=c' gives key LKEY and value 'ab=c'. A
				// line without '=' becomes a key with an empty value.
				int propertyDelimiterPosition = line.indexOf('=');
				if (propertyDelimiterPosition == -1) {
					licenseProperties.setProperty(line, "");
					continue;
				}

				licenseProperties.setProperty(line.substring(0, propertyDelimiterPosition), line.substring(propertyDelimiterPosition + 1));
			}
		} catch (IOException e) {
			LogFactory.writeLogEntry(SapLicense.class, "Error reading license file: " + e.getMessage());
			throw new HdbException(e);
		}
		
		if (licenseProperties.getProperty(LICENSE_START_TOKEN) == null) {
			throw new IllegalArgumentException("Invalid SAP license. Expected '" + LICENSE_START_TOKEN + "' as first line.");
		}
		
		String beginDate = licenseProperties.getProperty("BEGIN");
		if (beginDate != null) {
			// Eight digits are required before parsing with yyyyMMdd; a value such as 1234567
			// fails the pattern and is only logged, leaving begin unset, so a bad date never stops
			// parsing.
			if (beginDate.matches("[0-9]{8}")) {
				try {
					license.setBegin(sdf.parse(beginDate));
				} catch (ParseException e) {
					LogFactory.writeLogEntry(SapLicense.class, "Invalid begin date: " + beginDate);
				}
			} else {
				LogFactory.writeLogEntry(SapLicense.class, "Invalid begin date: " + beginDate);
			}
		}
		
		String expirationDate = licenseProperties.getProperty("EXPIRATION");
		if (expirationDate != null) {
			if (expirationDate.matches("[0-9]{8}")) {
				try {
					license.setExpiration(sdf.parse(expirationDate));
				} catch (ParseException e) {
					LogFactory.writeLogEntry(SapLicense.class, "Invalid expiration date: " + expirationDate);
				}
			} else {
				LogFactory.writeLogEntry(SapLicense.class, "Invalid expiration date: " + expirationDate);
			}
		}
		
		license.setHardwareKey(licenseProperties.getProperty("HARDWARE-KEY"));
		license.setInstNo(licenseProperties.getProperty("INSTNO"));
		license.setLkey(licenseProperties.getProperty("LKEY"));
		// SAPSYSTEM is wrapped without validation; when the key is absent, the Sid holds an empty
		// string rather than being null.
		license.setSapSystem(new Sid(licenseProperties.getProperty("SAPSYSTEM")));
		license.setSwProductLimit(licenseProperties.getProperty("SWPRODUCTLIMIT"));
		license.setSwProductName(licenseProperties.getProperty("SWPRODUCTNAME"));
		license.setSystemNr(licenseProperties.getProperty("SYSTEM-NR"));
		license.license = sb.toString();
		return license;
	}
	
	/**
	 * Used by the static factories; it parses into a fresh instance.
	 */
	private static SapLicense fromReader(BufferedReader r) {
		SapLicense license = new SapLicense();
		return fromReader(r, license);
	}

	public Sid getSapSystem() {
		return sapSystem;
	}

	public void setSapSystem(Sid sapSystem) {
		this.sapSystem = sapSystem;
	}

	public String getHardwareKey() {
		return hardwareKey;
	}

	public void setHardwareKey(String hardwareKey) {
		this.hardwareKey = hardwareKey;
	}

	public String getInstNo() {
		return instNo;
	}

	public void setInstNo(String instNo) {
		this.instNo = instNo;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Date getExpiration() {
		return expiration;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}

	public String getLkey() {
		return lkey;
	}

	public void setLkey(String lkey) {
		this.lkey = lkey;
	}

	public String getSwProductName() {
		return swProductName;
	}

	public void setSwProductName(String swProductName) {
		this.swProductName = swProductName;
	}

	public String getSwProductLimit() {
		return swProductLimit;
	}

	public void setSwProductLimit(String swProductLimit) {
		this.swProductLimit = swProductLimit;
	}

	public String getSystemNr() {
		return systemNr;
	}

	public void setSystemNr(String systemNr) {
		this.systemNr = systemNr;
	}

	/**
	 * Switches the connection to the given system user before sending, so later statements on the
	 * same connection also run as that user.
	 */
	public void setHanaLicense(JdbcConnection connection, DatabaseSystemUser systemUser) {
		connection.setConnectUser(systemUser);
		String licenseText = this.toString();
		// Single quotes are doubled so the license text stays one SQL string literal
		String escapedLicense = licenseText == null ? null : licenseText.replace("'", "''");
		connection.executeSQLCommandNoReslt("SET SYSTEM LICENSE '" + escapedLicense + "'");
	}

	@Override
	public String toString() {
		return license;
	}

	@Override
	public String getValue() {
		return license;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF parameterName) {
		this.parameterName = parameterName;
	}

}
