package com.sap.lm.sl.upg.notifier;

/**
 * Raised when the SUM process cannot be asked for its state or its answer cannot be read
 *
 */
public class MailNotifierException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * With the message
	 *
	 * @param msg the message
	 */
	public MailNotifierException(String msg)
	{
		super(msg);
	}

	/**
	 * With the message and the encapsulated exception
	 *
	 * @param msg the message
	 * @param e the encapsulated exception
	 */
	public MailNotifierException(String msg, Exception e)
	{
		super(msg, e);
	}
}
