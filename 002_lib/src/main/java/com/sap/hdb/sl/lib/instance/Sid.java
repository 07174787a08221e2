/*
 * Represents a system ID, uppercased on construction and used as an installation, uninstallation
 * and command parameter. Validation allows exactly three characters starting with a letter, or
 * SYSTEMDB, and rejects RESERVED_SIDS. It throws only when the constructor is asked to check;
 * otherwise isValid reports the result later. The reserved sets are public, unmodifiable and also
 * read by schema-name checks. Equality ignores case and accepts a plain String as well as another
 * Sid.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.HdbUninstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.UninstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class Sid implements InstallationParameter, CmdClazzParameter, UninstallationParameter {

	public static final Set<String> RESERVED_SIDS;
	public static final Set<String> RESERVED_SIDS_WINDOWS;
	public static final Set<String> RESERVED_KEYWORDS;
	
	static {
		Set<String> tmpReserved = new HashSet<String>(Arrays.asList(new String[]{
				"ADD", "ALL", "AND", "ANY", "ASC", "COM", "DBA", "END", "EPS", "FOR",
				"GID", "IBM", "INT", "KEY", "LOG", "MON", "NIX", "NOT", "OFF", "OMS", 
				"RAW", "ROW", "SAP", "SET", "SGA", "SHG", "SID", "SQL", "SYS", "TMP", 
				"UID", "USR", "VAR"
				}));
		
		RESERVED_SIDS = Collections.unmodifiableSet(tmpReserved);
		
		// Reserved device names on Windows
		Set<String> tmpReservedWindows = new HashSet<String>(Arrays.asList(new String[]{
			"CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", 
			"COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", 
			"LPT8", "LPT9"
		}));
		RESERVED_SIDS_WINDOWS = Collections.unmodifiableSet(tmpReservedWindows);
		
		Set<String> reservedKeywords = new HashSet<String>(Arrays.asList(new String[]{
			"AND", "ALL", "END", "FOR", "OUT", "SET", "SQL", "TOP" 
		}));
		// These words are checked by schema-name validation, not by validate below.
		RESERVED_KEYWORDS = Collections.unmodifiableSet(reservedKeywords);
		
	}
	
	protected String sid = null;
	private CmdClazzParameterNameIF parameterName = null;
	
	public Sid(CmdClazzParameterMap parameters) {
		this(parameters.get(CmdClazzParameterName.DATABASE_SID).getValue());
	}
	
	public Sid(String name) {
		this(name, false);
	}
	
	public Sid(String name, boolean check) {
		// Null or empty input becomes an empty Sid without validation; isValid then reports it as
		// invalid because its length is not 3.
		if (name == null || name.isEmpty()) {
			this.sid = "";
		} else {
			Result result = validate(name);
			if (check && !result.isValid()) {
				throw new HdbException(result.getMessage());
			}
			// The stored value is the argument uppercased; the trim inside validate affects only
			// the check.
			this.sid = name.toUpperCase(Locale.ENGLISH);
		}
	}
	
	public String get() {
		return this.sid;
	}
	
	@Override
	public String toString() {
		return this.get();
	}

	@Override
	public String getValue() {
		return this.get();
	}

	@Override
	public HdbInstOption getHdbInstOption() {
		return HdbInstOption.SID;
	}

	@Override
	public HdbUninstOption getHdbUninstOption() {
		return HdbUninstOption.SID;
	}

	/**
	 * Checks run in order: length, reserved list, then pattern. 'C11' passes; 'SAP' has three
	 * characters but is reserved; '1AB' fails the pattern; 'SYSTEMDB' passes the length check as
	 * the named exception and then matches the pattern.
	 */
	private Result validate(String nameParam) {
		String name = nameParam.toUpperCase(Locale.ENGLISH).trim();
		if (name.length() != 3 && !"SYSTEMDB".equals(name)) {
			return new Result(false, name + " System ID  has to be 3 characters long!");
		}

		for (String s : RESERVED_SIDS) {
			if (name.equals(s))
				return new Result(false, name + " System ID is not allowed!");
		}

		if (Pattern.matches("^[A-Z]([A-Z0-9]+)$", name)) {
			// On success, validate also writes the trimmed, uppercased name into sid; the
			// constructor overwrites it afterwards, but after isValid the written value stays.
			this.sid = name;
		} else {
			return new Result(false, name + " System ID can only contain A-Z as first character and A-Z or 0-9 for the second and third character!");
		}
		return new Result(true, "Sid is fine!");
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF parameterName) {
		this.parameterName = parameterName;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sid == null) ? 0 : sid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		// Another Sid is compared by its string ignoring case; a String is first wrapped in a Sid
		// without checking, so 'c11' equals Sid 'C11'; any other type falls back to identity.
		if (o instanceof Sid) {
			String theirSid = o.toString();
			if (this.sid.equalsIgnoreCase(theirSid)) {
				equals = true;
			}
		} else if (o instanceof String) {
			String theirSid = new Sid((String) o).get();
			if (this.sid.equalsIgnoreCase(theirSid)) {
				equals = true;
			}
		} else {
			equals = super.equals(o);
		}
		return equals;
	}

	public boolean isValid() {
		Result result = validate(this.sid);
		return result.isValid();
	}

	public boolean isSystemDB() {
		boolean isSystemDB = false;
		// An exact match is enough because the stored value is already uppercase, so input
		// 'systemdb' also counts.
		if ("SYSTEMDB".equals(this.sid)) {
			isSystemDB = true;
		}
		return isSystemDB;
	}

}
