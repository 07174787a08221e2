package com.sap.hdb.sl.lib.instance;

import java.util.Objects;

/**
 * Time zone of a database host: its offset from GMT in seconds and its name. Two time zones are
 * equal when offset and name are equal.
 */
public class DatabaseTimeZone {

	private int offset = 0;
	private String name = null;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DatabaseTimeZone)) {
			return false;
		}
		DatabaseTimeZone other = (DatabaseTimeZone) o;
		return offset == other.offset && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(offset, name);
	}

	@Override
	public String toString() {
		return name + " (offset " + offset + " s)";
	}
}
