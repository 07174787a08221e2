package com.sap.lm.sl.upg.notifier;

/**
 * Raised when a notification mail cannot be prepared or sent
 *
 */
public class MailerException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * With the message
	 *
	 * @param msg the message
	 */
	public MailerException(String msg)
	{
		super(msg);
	}

	/**
	 * With the message and the encapsulated exception
	 *
	 * @param msg the message
	 * @param e the encapsulated exception
	 */
	public MailerException(String msg, Exception e)
	{
		super(msg, e);
	}
}
