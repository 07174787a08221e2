/*
 * Wraps calls to the SAPControl web service for one instance: getPort builds an authenticated
 * client, and the other methods take that client to read parameters, versions and the instance
 * directory, or to start and stop all instances. getPort also records host, instance number and
 * user, which getSapcontrolCall turns into an equivalent sapcontrol command line for log entries;
 * until getPort has run, that line shows placeholders. Start and stop poll the process list once a
 * second until every process reaches the wanted state or the timeout in milliseconds passes.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfOSProcess;
import com.sap.hdb.sl.lib.sapcontrol.ArrayOfString;
import com.sap.hdb.sl.lib.sapcontrol.InstanceVersionInfo;
import com.sap.hdb.sl.lib.sapcontrol.OSProcess;
import com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType;
import com.sap.hdb.sl.lib.sapcontrol.STATECOLOR;
import com.sap.hdb.sl.lib.sapcontrol.StartStopOption;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

public class SAPControlHelper {

	private String host;
	private int port;
	private String username;

	private void setValues(URL wsdlUrl, String userName, String userPassword) {
		this.host = wsdlUrl.getHost();
		// Derives the instance number from the service port: 50013 gives 50013 / 100 - 500 = 0,
		// and 51013 gives 10.
		this.port = ( (wsdlUrl.getPort()) / 100 - 500 );
		this.username = userName;
	}

	public SAPControlPortType getPort(URL wsdlUrl, String userName, String userPassword) {

		this.setValues(wsdlUrl, userName, userPassword);

		Service service = Service.create(wsdlUrl, new QName("urn:SAPControl", "SAPControl"));
		SAPControlPortType port = service.getPort(SAPControlPortType.class);
		// These are the standard JAX-WS username and password property keys, so every call through
		// the returned port sends these credentials.
		BindingProvider provider = (BindingProvider) port;
		Map<String, Object> requestContext = provider.getRequestContext();
		requestContext.put("javax.xml.ws.security.auth.username", userName);
		requestContext.put("javax.xml.ws.security.auth.password", userPassword);

		return port;
	}

	public String getSapcontrolCall() {
		// host is null until getPort has run setValues.
		if (host == null) {
			return "sapcontrol -nr <instance_no> -host <host> -user <admin_name> <password>";
		}
		return "sapcontrol -nr " + port + " -host " + host + " -user " + username + " <password>";
	}

	public boolean onWindows(SAPControlPortType port) {
		String osPlatform = port.parameterValue("OS_PLATFORM");
		// A missing OS_PLATFORM value is treated as not Windows.
		if (osPlatform == null) {
			LogFactory.writeLogEntry(this.getClass(), "OS platform returned from SAPControl is null. Assuming Linux.");
			return false;
		}
		return (osPlatform.toUpperCase(Locale.ENGLISH).contains("NT")
				|| osPlatform.toUpperCase(Locale.ENGLISH).contains("WINDOWS")) ? true : false;
	}

	/**
	 * Returns the database version
	 * 
	 * @param port SAPControlPortType instance
	 * @return the version string
	 */
	public String getVersion(SAPControlPortType port) {
		String version = "UNKNOWN";
		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + getSapcontrolCall() + " -function GetVersionInfo");
		List<InstanceVersionInfo> info = port.getVersionInfo().getItem();
		// Only the first version entry is read; an empty list leaves UNKNOWN.
		if (!info.isEmpty()) {
			version = info.get(0).getVersionInfo().getValue();
		}

		return version;
	}

	public String getInstanceDirectory(SAPControlPortType port) {
		String instanceDir = port.parameterValue("DIR_INSTANCE");
		// The DIR_INSTANCE profile parameter wins; the environment is read only when it is null or
		// empty.
		if (instanceDir == null || instanceDir.isEmpty()) {
			// if DIR_INSTANCE parameter is not set use the environment
			LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + getSapcontrolCall() + " -function GetEnvironment");
			ArrayOfString environment = port.getEnvironment();
			for (String process : environment.getItem()) {
				if (process.startsWith("DIR_INSTANCE")) {
					// Skips the 12 characters of DIR_INSTANCE plus one separator character,
					// leaving the path.
					String dir = process.substring(13);
					LogFactory.writeLogEntry(this.getClass(), "Instance Directory from environment: " + dir);
					return dir;
				}
			}
		} else {
			LogFactory.writeLogEntry(this.getClass(), "Instance Directory from parameter: " + instanceDir);
			return instanceDir;
		}
		// Neither source gave a directory.
		return null;
	}

	public void startSystem(SAPControlPortType port, long startupTimeout) throws TimeoutException, InterruptedException {
		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + getSapcontrolCall() + " -function StartSystem");
		port.startSystem(StartStopOption.SAP_CONTROL_ALL_INSTANCES, null, 300, null);
		boolean stopped = true;
		long startTime = System.currentTimeMillis();
		ArrayOfOSProcess processList = null;

		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + getSapcontrolCall() + " -function GetProcessList");
		while (stopped) {
			// Checked before each poll, so at least one process list request is made before a
			// timeout.
			if (System.currentTimeMillis() - startTime > startupTimeout) {
				String message = "A timeout occurred while starting the database instance. "
						+ "Please check the database log and start the database manually before continuing.";
				throw new TimeoutException(message);
			}

			processList = port.getProcessList();

			// The first process that is not green stops the scan, waits one second and triggers a
			// new poll; the loop ends only after a poll where every process shows green.
			for (OSProcess process : processList.getItem()) {
				if (process.getDispstatus() == STATECOLOR.SAP_CONTROL_GREEN) {
					stopped = false;
				} else {
					stopped = true;
					Thread.sleep(1000);
					break;
				}
			}
		}

	}

	public void stopSystem(SAPControlPortType port, long shutdownTimeout) throws TimeoutException, InterruptedException {

		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + getSapcontrolCall() + " -function StopSystem");
		port.stopSystem(StartStopOption.SAP_CONTROL_ALL_INSTANCES, null, 0, 0);

		boolean stopped = false;
		ArrayOfOSProcess processList = null;
		long startTime = System.currentTimeMillis();

		LogFactory.writeLogEntry(this.getClass(), "SAPControl method: " + getSapcontrolCall() + " -function GetProcessList");
		while (stopped == false) {
			if (System.currentTimeMillis() - startTime > shutdownTimeout) {
				String message = "A timeout occurred while shutting down the database instance.";
				throw new TimeoutException(message);
			}

			processList = port.getProcessList();
			// Each poll starts as stopped and flips back at the first process that is neither gray
			// nor red, so an empty process list counts as stopped.
			stopped = true;

			for (OSProcess process : processList.getItem()) {
				if (process.getDispstatus() == STATECOLOR.SAP_CONTROL_GRAY || process.getDispstatus() == STATECOLOR.SAP_CONTROL_RED) {
					stopped = true;
				} else {
					stopped = false;
					Thread.sleep(1000);
					break;
				}
			}
		}

	}

}
