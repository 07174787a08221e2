package com.sap.hdb.sl.lib.du;

/**
 * A delivery unit from a stack with the same-named unit on the database, which is null when the
 * database has none.
 */
public class DUPair {

	private final DU duOnDB;
	private final DUInStack duInStack;

	public DUPair(DU duOnDB, DUInStack duInStack) {
		this.duOnDB = duOnDB;
		this.duInStack = duInStack;
	}

	public DU getDuOnDB() {
		return duOnDB;
	}

	public DUInStack getDuInStack() {
		return duInStack;
	}
}
