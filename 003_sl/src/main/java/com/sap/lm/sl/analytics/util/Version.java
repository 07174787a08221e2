package com.sap.lm.sl.analytics.util;

/**
 * Compares dot-separated integer parts numerically, so 1.10 > 1.9.
 */
public class Version implements Comparable<Version> 
{
	private String versionStr;
	private int[] subVersions;
	
	/**
	 * The constructor for a version
	 * @param versionStr
	 * 				the version as string
	 * @throws VersionException 
	 * 				illegal versions str
	 */
	public Version(String versionStr) throws VersionException
	{
		// null is treated as "", which splits to one empty part and so throws VersionException.
		this.versionStr = (versionStr != null) ? versionStr : "";
		// split drops trailing empty parts, so "1.2.3." parses as [1, 2, 3]; an inner or leading
		// empty part, as in "1..2", throws.
		String[] subStrings = this.versionStr.split("\\.");
		
		// Get all sub versions
		subVersions = new int[subStrings.length];
		for (int i = 0; i < subVersions.length; i++)
		{
			try
			{
				subVersions[i] = Integer.parseInt(subStrings[i]);
			}
			catch (NumberFormatException e)
			{
				throw new VersionException("Illegal version %s : %s", this.versionStr, e.getMessage());	
			}
		}			
	}
	
	/**
	 * Returns the sub versions
	 * 
	 * @return sub versions
	 */
	private int[] getSubVersions()
	{
		return subVersions;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Version [versionStr=" + versionStr + "]";
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Version other)
	{
		// Get the arrays
		int[] left = getSubVersions();
		int[] right = other.getSubVersions();
		
		// Determine the length
		int length =  (left.length < right.length) ? left.length : right.length;
		for (int i = 0; i < length; i++)
		{
			if (left[i] < right[i])
				return -1;
			else if (left[i] > right[i])
				return +1;
		}
		
		// The version is bigger if the length is greater
		if (left.length < right.length)
			return -1;
		else if (left.length > right.length)
			return +1;
		else
			return 0;
	}

	/**
	 * Get the comparator
	 * @param cmpResult
	 * 			the comparator result
	 * @return
	 * 				the string with the comparator
	 */
	private static String getComparator(int cmpResult)
	{
		if (cmpResult > 0)
			return " > ";
		else if (cmpResult < 0)
			return " < ";
		else
			return " = ";
	}
	
	/**
	 * Test and main class
	 * 
	 * @param args
	 * 				the command line arguments
	 * @throws VersionException
	 * 				If the version string was illegal			
	 */
	public static void main(String[] args) throws VersionException
	{
		Version v1 = new Version("1.2.3.4.");
		Version v2 = new Version("1.2.3.");
		System.out.println(v1 + getComparator(v1.compareTo(v2)) + v2);
		
		// Leading zeros vanish: "58.000" is [58, 0], less than [58, 0, 1].
		v1 = new Version("58.000");
		v2 = new Version("58.00.1");
		System.out.println(v1 + getComparator(v1.compareTo(v2)) + v2);
	}
}
