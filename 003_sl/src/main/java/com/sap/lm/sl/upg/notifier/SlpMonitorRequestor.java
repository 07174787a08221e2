package com.sap.lm.sl.upg.notifier;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import com.sap.lm.sl.analytics.util.Log;
import com.sap.lm.sl.analytics.util.PropertiesHandler;

/**
 * Asks the ABAP side of a SUM process for its current task.
 * <p>
 * The request path and the answer format are this project's own: the
 * monitoring interface of SUM is not described anywhere in this code. The
 * request is
 *
 * <pre>
 * GET http(s)://&lt;sum.host&gt;:&lt;sum.port&gt;/slpmonitor/&lt;sum.sid&gt;/abap/task
 * </pre>
 *
 * with basic authentication by sum.user and sum.pwd, over HTTPS if sum.ssl is
 * set (the certificate is checked against the default trust store). The answer
 * is one XML document of the current task, see
 * {@link SlpMonitorRequestFactory}.
 *
 */
public class SlpMonitorRequestor implements MailNotifierConstants
{
	private final URI uri;
	private final String authorization;
	private final HttpClient client;

	/**
	 * Requestor for the ABAP side
	 *
	 * @param props
	 *            the properties naming the SUM process
	 * @throws MailNotifierException
	 *             if a property is missing or wrong
	 */
	public SlpMonitorRequestor(PropertiesHandler props)
			throws MailNotifierException
	{
		this(props, STACK_ABAP);
	}

	/**
	 * Requestor for one side of the SUM process
	 *
	 * @param props
	 *            the properties naming the SUM process
	 * @param stack
	 *            the side of the SUM process: abap or java
	 * @throws MailNotifierException
	 *             if a property is missing or wrong
	 */
	protected SlpMonitorRequestor(PropertiesHandler props, String stack)
			throws MailNotifierException
	{
		String host = getMandatory(props, PROP_SUM_HOST);
		String port = getMandatory(props, PROP_SUM_PORT);
		String user = getMandatory(props, PROP_SUM_USER);
		String pwd = getMandatory(props, PROP_SUM_PWD);
		String sid = getMandatory(props, PROP_SUM_SID);
		String scheme = props.isSet(PROP_SUM_SSL) ? "https" : "http";
		try
		{
			uri = new URI(scheme, null, host, Integer.parseInt(port),
					"/slpmonitor/" + sid + "/" + stack + "/task", null, null);
		}
		catch (Exception e)
		{
			throw new MailNotifierException(String.format(
					"Cannot build the address of the SUM process from %s=%s and %s=%s",
					PROP_SUM_HOST, host, PROP_SUM_PORT, port), e);
		}
		authorization = "Basic "
				+ Base64.getEncoder().encodeToString(
						(user + ":" + pwd).getBytes(StandardCharsets.UTF_8));
		client = HttpClient.newBuilder()
				.connectTimeout(Duration.ofSeconds(SUM_TIMEOUT)).build();
		Log.info("SUM monitor request: %s", uri);
	}

	/**
	 * Returns the trimmed value of a property that must be set
	 *
	 * @param props
	 *            the properties
	 * @param key
	 *            the key of the property
	 * @return the value
	 * @throws MailNotifierException
	 *             if the property is not set or empty
	 */
	private static String getMandatory(PropertiesHandler props, String key)
			throws MailNotifierException
	{
		String value = props.getTrimmedProperty(key);
		if (value == null || value.length() == 0)
			throw new MailNotifierException(String.format(
					"Property \"%s\" is not set", key));
		return value;
	}

	/**
	 * Asks the SUM process for its current task
	 *
	 * @return the answer of the SUM process
	 * @throws MailNotifierException
	 *             if the SUM process answers with an error or the request is
	 *             interrupted
	 * @throws IOException
	 *             if the SUM process cannot be reached
	 */
	public String getRequest() throws MailNotifierException, IOException
	{
		HttpRequest request = HttpRequest.newBuilder(uri)
				.timeout(Duration.ofSeconds(SUM_TIMEOUT))
				.header("Authorization", authorization).GET().build();
		HttpResponse<String> response;
		try
		{
			response = client.send(request,
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new MailNotifierException("Request to the SUM process interrupted", e);
		}
		if (response.statusCode() != 200)
			throw new MailNotifierException(String.format(
					"The SUM process answered %d to %s", response.statusCode(), uri));
		return response.body().trim();
	}
}
