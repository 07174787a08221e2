/*
 * Hands out the OS checks through the OsToolBox interface, so callers never name OsToolboxImpl or
 * its protected constructor.
 */
package com.sap.hdb.sl.lib.operating.system;

//--------------------------------------------------------------------------------
//our toolbox factory
public class OsToolboxFactory
{

	//----------------------------------------------------------------------------
	// return toolbox impl
	public static OsToolBox getToolbox()
	{
		// Each call builds a fresh instance, and nothing is cached.
		return new OsToolboxImpl();
	}
}
