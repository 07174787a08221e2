package com.sap.lm.sl.upg.notifier;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Asks a SUM process for its current task and reads the answer.
 * <p>
 * The answer format is this project's own (see {@link SlpMonitorRequestor}):
 * one XML document of the current task
 *
 * <pre>
 * &lt;task dialog="true|false" bucket="true|false"&gt;
 *   &lt;messages&gt;dialog text or broken buckets, one a line&lt;/messages&gt;
 *   &lt;errors&gt;error text the dialog shows&lt;/errors&gt;
 *   &lt;extlogs&gt;log of the error as prefix.logdir.filename&lt;/extlogs&gt;
 * &lt;/task&gt;
 * </pre>
 *
 * The child elements may be left out. A SUM process that just runs answers
 * &lt;task dialog="false" bucket="false"/&gt;. The task carries no id of its
 * own: its id is made from its content, so it stays the same as long as the
 * same dialog or the same broken buckets are reported.
 *
 */
public class SlpMonitorRequestFactory
{
	/**
	 * Asks the SUM process for its current task
	 *
	 * @param requestor
	 *            the requestor of the SUM process
	 * @return the current task
	 * @throws MailNotifierException
	 *             if the SUM process answers with an error or the answer
	 *             cannot be read
	 * @throws IOException
	 *             if the SUM process cannot be reached
	 */
	public SlpMonitorTask build(SlpMonitorRequestor requestor)
			throws MailNotifierException, IOException
	{
		return parse(requestor.getRequest());
	}

	/**
	 * Reads the answer of the SUM process
	 *
	 * @param request
	 *            the answer
	 * @return the task
	 * @throws MailNotifierException
	 *             if the answer is no task document
	 */
	SlpMonitorTask parse(String request) throws MailNotifierException
	{
		Element task;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			task = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(request)))
					.getDocumentElement();
		}
		catch (Exception e)
		{
			throw new MailNotifierException("Cannot read the answer of the SUM process", e);
		}
		if (!"task".equals(task.getTagName()))
			throw new MailNotifierException(String.format(
					"The answer of the SUM process is no task: <%s>", task.getTagName()));

		boolean inDialog = Boolean.parseBoolean(task.getAttribute("dialog"));
		boolean bucket = Boolean.parseBoolean(task.getAttribute("bucket"));
		String messages = getText(task, "messages");
		String errors = getText(task, "errors");
		String extLogs = getText(task, "extlogs");
		String extId = String.format("task-%08x",
				Objects.hash(inDialog, bucket, messages, errors, extLogs));
		return new SlpMonitorTask(extId, inDialog, bucket, messages, errors, extLogs);
	}

	/**
	 * Returns the trimmed text of a child element
	 *
	 * @param task
	 *            the task element
	 * @param name
	 *            the name of the child element
	 * @return the text, empty if there is no such element
	 */
	private static String getText(Element task, String name)
	{
		NodeList nodes = task.getElementsByTagName(name);
		return (nodes.getLength() > 0) ? nodes.item(0).getTextContent().trim() : "";
	}
}
