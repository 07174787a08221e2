package com.sap.lm.sl.upg.notifier;

/**
 * The current task of the SUM process, as one check has seen it
 *
 */
public class SlpMonitorTask
{
	private final String extId;
	private final boolean inDialog;
	private final boolean bucket;
	private final String messages;
	private final String errors;
	private final String extLogs;

	/**
	 * A task with nothing to report
	 *
	 * @param extId
	 *            the id of the task
	 */
	public SlpMonitorTask(String extId)
	{
		this(extId, false, false, "", "", "");
	}

	/**
	 * A task as the SUM process reported it
	 *
	 * @param extId
	 *            the id of the task, the same as long as the same dialog or
	 *            the same broken buckets are reported
	 * @param inDialog
	 *            the SUM process waits for the user in a dialog
	 * @param bucket
	 *            one or more migration buckets are broken
	 * @param messages
	 *            the dialog text or the broken buckets, one a line
	 * @param errors
	 *            the error text the dialog shows, empty if none
	 * @param extLogs
	 *            the log of the error as prefix.logdir.filename, empty if none
	 */
	SlpMonitorTask(String extId, boolean inDialog, boolean bucket,
			String messages, String errors, String extLogs)
	{
		this.extId = extId;
		this.inDialog = inDialog;
		this.bucket = bucket;
		this.messages = messages;
		this.errors = errors;
		this.extLogs = extLogs;
	}

	/**
	 * @return the id of the task
	 */
	public String getExtId()
	{
		return extId;
	}

	/**
	 * @return true if the SUM process waits for the user in a dialog
	 */
	public boolean isInDialog()
	{
		return inDialog;
	}

	/**
	 * @return true if one or more migration buckets are broken
	 */
	public boolean isBucket()
	{
		return bucket;
	}

	/**
	 * @return the dialog text or the broken buckets, one a line
	 */
	public String getMessages()
	{
		return messages;
	}

	/**
	 * @return the error text the dialog shows, empty if none
	 */
	public String getErrors()
	{
		return errors;
	}

	/**
	 * @return the log of the error as prefix.logdir.filename, empty if none
	 */
	public String getExtLogs()
	{
		return extLogs;
	}
}
