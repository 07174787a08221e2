package com.sap.lm.sl.analytics.util;

public class VersionException extends Exception 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Without a message
	 */
	public VersionException()
	{
	}

	/**
	 * With the message
	 * 
	 * @param msg the message
	 */
	public VersionException(String msg)
	{
		super(msg);
	}

	/**
	 * With the message and message parameters
	 * 
	 * @param msg the message
	 * @param params the message parameters
	 */
	public VersionException(String msg, Object... params)
	{
		// A call with only a message string picks the String constructor, so "%" is then not
		// formatted.
		super(String.format(msg, params));
	}

	/**
	 * With the encapsulated exception
	 * 
	 * @param e the encapsulated exception
	 */
	public VersionException(Exception e)
	{
		super(e);
	}


}
