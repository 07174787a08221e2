package com.sap.lm.sl.upg.notifier;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.sap.lm.sl.analytics.util.Log;
import com.sap.lm.sl.analytics.util.PropertiesHandler;

/**
 * Sends the notification mails through the SMTP server named by the mail.*
 * properties.
 * <p>
 * Every mail.* property but mail.to and mail.pwd is handed to the mail
 * session as it is, so mail.host, mail.from, mail.user and any mail.smtp.*
 * setting (port, starttls, timeouts, ...) take effect. mail.to is a comma
 * separated list of recipients. If mail.user is set, the mails are sent with
 * mail.user and mail.pwd.
 *
 */
public class Mailer implements MailNotifierConstants
{
	private final Session session;
	private final InternetAddress from;
	private final InternetAddress[] recipients;
	private final String user;
	private final String pwd;

	/**
	 * Prepares the mail session
	 *
	 * @param props
	 *            the properties
	 * @throws MailerException
	 *             if mail.host, mail.from or mail.to is missing or an address
	 *             is wrong
	 */
	public Mailer(PropertiesHandler props) throws MailerException
	{
		Properties sessionProps = new Properties();
		for (String key : props.getKeys())
		{
			if (key.startsWith(PROP_MAIL_PREFIX) && !PROP_MAIL_TO.equals(key)
					&& !PROP_MAIL_PWD.equals(key))
				sessionProps.setProperty(key, props.getTrimmedProperty(key));
		}
		for (String key : new String[] { PROP_MAIL_HOST, PROP_MAIL_FROM, PROP_MAIL_TO })
		{
			String value = props.getTrimmedProperty(key);
			if (value == null || value.length() == 0)
				throw new MailerException(String.format("Property \"%s\" is not set", key));
		}
		try
		{
			from = new InternetAddress(props.getTrimmedProperty(PROP_MAIL_FROM));
			recipients = InternetAddress.parse(props.getTrimmedProperty(PROP_MAIL_TO));
		}
		catch (MessagingException e)
		{
			throw new MailerException("Wrong mail address", e);
		}
		String mailUser = props.getTrimmedProperty(PROP_MAIL_USER);
		user = (mailUser == null || mailUser.length() == 0) ? null : mailUser;
		pwd = props.getProperty(PROP_MAIL_PWD);
		session = Session.getInstance(sessionProps);
	}

	/**
	 * Sends a plain text mail to the recipients
	 *
	 * @param subject
	 *            the subject
	 * @param body
	 *            the text
	 * @throws MailerException
	 *             if the mail cannot be sent
	 */
	public void send(String subject, String body) throws MailerException
	{
		try
		{
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(from);
			msg.setRecipients(Message.RecipientType.TO, recipients);
			msg.setSubject(subject, "UTF-8");
			msg.setText(body, "UTF-8");
			msg.setSentDate(new Date());
			if (user != null)
				Transport.send(msg, user, pwd);
			else
				Transport.send(msg);
			Log.finer("Mail \"%s\" sent to %s", subject, InternetAddress.toString(recipients));
		}
		catch (MessagingException e)
		{
			throw new MailerException(String.format("Cannot send the mail \"%s\"", subject), e);
		}
	}
}
