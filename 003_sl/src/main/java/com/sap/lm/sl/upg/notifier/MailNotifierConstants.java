package com.sap.lm.sl.upg.notifier;

/**
 * Property keys and fixed values of the mail notifier
 *
 */
public interface MailNotifierConstants
{
	/** Host of the SUM process */
	public static final String PROP_SUM_HOST = "sum.host";
	/** Port of the SUM process */
	public static final String PROP_SUM_PORT = "sum.port";
	/** User that may ask the SUM process for its state */
	public static final String PROP_SUM_USER = "sum.user";
	/** Password of that user */
	public static final String PROP_SUM_PWD = "sum.pwd";
	/** SID of the system the SUM process works on */
	public static final String PROP_SUM_SID = "sum.sid";
	/** true, yes or 1: ask the SUM process over HTTPS */
	public static final String PROP_SUM_SSL = "sum.ssl";

	/** Prefix of the keys that are handed to the mail session */
	public static final String PROP_MAIL_PREFIX = "mail.";
	/** SMTP server */
	public static final String PROP_MAIL_HOST = "mail.host";
	/** Sender of the mails */
	public static final String PROP_MAIL_FROM = "mail.from";
	/** Comma separated list of recipients */
	public static final String PROP_MAIL_TO = "mail.to";
	/** User at the SMTP server; without it the mails are sent without authentication */
	public static final String PROP_MAIL_USER = "mail.user";
	/** Password of the user at the SMTP server */
	public static final String PROP_MAIL_PWD = "mail.pwd";

	/** The ABAP side of the SUM process */
	public static final String STACK_ABAP = "abap";
	/** The Java side of the SUM process */
	public static final String STACK_JAVA = "java";

	/** Seconds to wait for the SUM process to connect and to answer */
	public static final int SUM_TIMEOUT = 30;
}
