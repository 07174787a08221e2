package com.sap.hdb.sl.lib.operating.system;

import java.util.List;

//--------------------------------------------------------------------------------
public class WinVersion extends ExternalProcess
{
	//----------------------------------------------------------------------------
	// constructor
	public WinVersion()
	{
		// determine the version here and store the result
		getVersion();
	}

	//----------------------------------------------------------------------------
	// the version string
	private String version = null;

	//----------------------------------------------------------------------------
	// retrieve and parse the windows version, return number as string
	public String getVersion()
	{
		// Cached once set. While it is still null, as on non-Windows hosts, every call runs this
		// block again.
		if (null == version)
		{
			// get an os toolbox to get abstraction handling
			OsToolBox os = OsToolboxFactory.getToolbox();

			// if we are operating on windows, we run the ver command
			if (os.onWindows())
			{
				// ver is built into cmd, so it has to run through cmd /c.
				String[] commandLine = { "cmd", "/c", "ver" };
				execute(commandLine);

				List<String> result = getResult();
				for (String line : result)
				{
					// Keeps digits, dots, '?' and '!', so "Microsoft Windows [Version 10.0.19045]"
					// becomes "10.0.19045". The last non-empty result wins.
					String v = line.replaceAll("[^0-9?!\\.]", "");
					if (!v.isEmpty())
					{
						version = v;
					}
				}
			}
		}

		// return version we got
		return version;
	}

	//----------------------------------------------------------------------------
	// handle stdout
	@Override
	protected void handleStdoutStderr(String message)
	{

		// this is a very simple way of parsing stuff, but in this special
		// case, it only returns "Microsoft Windows (....) Version"
		// so there is no real necessity for us do a fancy parser here.
		if (message.contains("Microsoft"))
		{
			// Only lines containing "Microsoft" reach the result list. All other output is dropped
			// here.
			resltList.add(message);
		}
	}

	//----------------------------------------------------------------------------
	// check if the version we got from windows is lower than given one
	public boolean isVersionSmallerThan(String other)
	{
		// split version info into string array
		String[] partsMyVersion    = version.split("\\.");
		String[] partsOtherVersion = other.split("\\.");
		
		// Only the shared leading parts count, so "10.0" against "10.0.1" is not smaller.
		int size=0;
		
		// so we do a compare without risking exceptions here on either side.
		if (partsMyVersion.length <= partsOtherVersion.length)
		{
			size = partsMyVersion.length;
		}
		else
		{
			size = partsOtherVersion.length;
		}

		// now compare
		for (int i = 0; i < size; i++)
		{
			// convert to numbers so we can make sure, we are comparing 
			// numbers, not strings
			int m = Integer.parseInt(partsMyVersion[i]);
			// A non-numeric part throws NumberFormatException. "6.1" against "6.2" returns true at
			// the second part.
			int o = Integer.parseInt(partsOtherVersion[i]);
			
			// if we are lower, this is true
			if (m < o)
			{
				return true;
			}

			// if we are higher, later parts do not matter
			if (m > o)
			{
				return false;
			}
		}
		
		// this is false
		return false;
	}	
}
