package com.sap.lm.sl.upg.notifier;

import com.sap.lm.sl.analytics.util.PropertiesHandler;

/**
 * Asks the Java side of a SUM process for its current task: the same request
 * as {@link SlpMonitorRequestor}, on the path
 * /slpmonitor/&lt;sum.sid&gt;/java/task
 *
 */
public class SlpMonitorRequestorJava extends SlpMonitorRequestor
{
	/**
	 * Requestor for the Java side
	 *
	 * @param props
	 *            the properties naming the SUM process
	 * @throws MailNotifierException
	 *             if a property is missing or wrong
	 */
	public SlpMonitorRequestorJava(PropertiesHandler props)
			throws MailNotifierException
	{
		super(props, STACK_JAVA);
	}
}
