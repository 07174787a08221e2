/*
 * Parses a database version string into numeric parts, either from a given string or by querying
 * the connected database. The string constructor validates at once. The connection constructor
 * sets the connect user on the connection and calls get, which queries only while no version
 * string is held and caches the result. validate fills every numeric field that the getters
 * return.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HdbVersion {
	/**
	 * Accepts four or five dot-separated digit groups: the optional fourth is captured as group 5
	 * and the last always as group 6. Example: "2.00.045.00.1575639312" gives major 2, minor 0,
	 * revision 45, subRevision 0 and last part 1575639312.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.(([0-9]+)\\.)?([0-9]+)");

	private String versionString = null;
	private int majorVersion;
	private int minorVersion;
	private int revision;
	private int subRevision;
	private long timestampOrChangelist;

	private JdbcConnection connection = null;

	public HdbVersion(String version) {

		this.versionString = version.trim();
		/*********************************************************************
		 * Validate the specified version
		 */
		this.validate(this.versionString);
	}

	/**
	 * HdbVersion
	 *
	 * @param connection
	 * @param connectUser
	 */
	public HdbVersion(JdbcConnection connection, DatabaseUser connectUser) {

		this.connection = connection;
		// The connect user is set on the passed connection object itself and stays set after
		// construction.
		this.connection.setConnectUser(connectUser);
		this.get();
	}

	public String get() {

		if (null == this.versionString && null != this.connection) {
			// The query must return exactly one row; its text is then cached and validated, so
			// later calls return it without going back to the database.
			final List<String> result = this.connection.executeSQLCommand("SELECT VERSION FROM M_DATABASE");
			if (result.size() == 1) {
				this.versionString = result.get(0);
				this.validate(this.versionString);
			} else {
				throw new HdbException(result.toString() + "Error during determing of database version!");
			}
		}
		return this.versionString;
	}

	@Override
	public String toString() {

		return this.get();
	}

	private void validate(String hdbVersion) {

		// The whole string must match, not just a substring. For "1.00.122.1234" the optional part
		// is absent, so subRevision becomes 0 and 1234 goes to the last field; groups too long for
		// int or long throw NumberFormatException from the parse calls.
		if (null != hdbVersion && hdbVersion.trim().length() != 0) {
			final Matcher matcher = VERSION_PATTERN.matcher(hdbVersion);
			if (matcher.matches()) {
				this.majorVersion = Integer.parseInt(matcher.group(1));
				this.minorVersion = Integer.parseInt(matcher.group(2));
				this.revision = Integer.parseInt(matcher.group(3));
				String subRevisionString = matcher.group(5);
				if(subRevisionString != null) {
					this.subRevision = Integer.parseInt(subRevisionString);
				} else {
					this.subRevision = 0;
				}
				this.timestampOrChangelist = Long.parseLong(matcher.group(6));
			} else {
				throw new HdbException(hdbVersion + " HdbVersion must match the pattern " + VERSION_PATTERN.toString());
			}
		} else {
			throw new HdbException(hdbVersion + " HdbVersion must not be null or empty");
		}
	}

	/**
	 * getMajorVersion
	 *
	 * @return the majorVersion
	 */
	public int getMajorVersion() {

		return this.majorVersion;
	}

	/**
	 * getMinorVersion
	 *
	 * @return the minorVersion
	 */
	public int getMinorVersion() {

		return this.minorVersion;
	}

	/**
	 * getRevision
	 *
	 * @return the revision
	 */
	public int getRevision() {

		return this.revision;
	}
	
	public int getSubRevision() {
		return subRevision;
	}

	public long getTimestampOrChangelist() {
		return timestampOrChangelist;
	}
	
}
