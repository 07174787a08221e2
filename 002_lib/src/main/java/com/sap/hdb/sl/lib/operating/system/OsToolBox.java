package com.sap.hdb.sl.lib.operating.system;

//--------------------------------------------------------------------------------
public interface OsToolBox {

	//----------------------------------------------------------------------------
	// returning true if the current platform is windows
	boolean onWindows();

	//----------------------------------------------------------------------------
	// returning true if the current platform is unix-like
	boolean onUnix();
}
