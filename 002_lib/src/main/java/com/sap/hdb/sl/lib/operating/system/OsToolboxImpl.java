package com.sap.hdb.sl.lib.operating.system;

import java.util.Locale;

//--------------------------------------------------------------------------------
// toolbox implementation
public class OsToolboxImpl implements OsToolBox
{

	//----------------------------------------------------------------------------
	// factory protected construction
	protected OsToolboxImpl()
	{
	}

	//----------------------------------------------------------------------------
	// see if we are operating on windows
	@Override
	public boolean onWindows()
	{
		// Lowercasing with a fixed English locale keeps the match case-insensitive whatever the
		// default locale is.
		return (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1);

	}

	//----------------------------------------------------------------------------
	// see if we are operating on a unix like system
	@Override
	public boolean onUnix()
	{
		// Exact negation of onWindows, so every non-Windows system counts as unix-like.
		return (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") == -1);
	}

}
