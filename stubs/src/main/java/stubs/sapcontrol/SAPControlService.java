/*
 * Stand-in for the SAPControl web service of a database instance (README, "Stand-ins"): the
 * operations the library calls, served by SAPControlStandIn.
 */
package stubs.sapcontrol;

import com.sap.hdb.sl.lib.sapcontrol.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jws.WebService;
import javax.xml.ws.Holder;

/**
 * The project's own SAPControlPortType, published by SAPControlStandIn. It answers the operations
 * the library calls (SAPControlHelper and the backup, recovery and topology commands):
 * ParameterValue, GetEnvironment and GetVersionInfo from its settings; StartSystem, StopSystem and
 * GetProcessList from a process list kept in the file "processes" of its state directory, whose
 * lines read "name colour" and which the instance programs in stubs/instance read too; OSExecute
 * runs the command on this machine without a shell. Every other operation answers with a fault.
 */
@WebService(endpointInterface = "com.sap.hdb.sl.lib.sapcontrol.SAPControlPortType", targetNamespace = "urn:SAPControl",
		serviceName = "SAPControl", portName = "SAPControl")
public class SAPControlService implements SAPControlPortType {

	private final Map<String, String> parameters;
	private final Map<String, String> environment;
	private final String version;
	private final List<String> processNames;
	private final File processFile;
	private final File workDirectory;

	/**
	 * @param parameters the profile parameters ParameterValue answers (DIR_INSTANCE, OS_PLATFORM)
	 * @param environment variables added to this JVM's environment for the commands OSExecute runs
	 * @param version text of the one version entry, or null for none
	 * @param processNames the processes of the instance; all are running (green) when the process
	 *            file does not exist yet
	 * @param stateDirectory holds the process file and the working directory of the commands
	 */
	public SAPControlService(Map<String, String> parameters, Map<String, String> environment, String version, List<String> processNames,
			File stateDirectory) throws IOException {
		this.parameters = parameters;
		this.environment = environment;
		this.version = version;
		this.processNames = processNames;
		this.processFile = new File(stateDirectory, "processes");
		this.workDirectory = new File(stateDirectory, "work");
		Files.createDirectories(this.workDirectory.toPath());
		if (!this.processFile.exists()) {
			writeProcesses(STATECOLOR.SAP_CONTROL_GREEN);
		}
	}

	@Override
	public String parameterValue(String parameter) {
		String value = this.parameters.get(parameter);
		if (value == null) {
			throw new IllegalArgumentException("Invalid parameter " + parameter);
		}
		return value;
	}

	/** The environment the commands of OSExecute get, as NAME=value lines. */
	@Override
	public ArrayOfString getEnvironment() {
		ArrayOfString env = new ArrayOfString();
		for (Map.Entry<String, String> entry : commandEnvironment().entrySet()) {
			env.getItem().add(entry.getKey() + "=" + entry.getValue());
		}
		return env;
	}

	@Override
	public ArrayOfInstanceVersionInfo getVersionInfo() {
		ArrayOfInstanceVersionInfo info = new ArrayOfInstanceVersionInfo();
		if (this.version != null) {
			InstanceVersionInfo entry = new InstanceVersionInfo();
			// Only the version text is set in the single entry; file name and time stay unset,
			// unlike sapstartsrv, which gives an entry with file name, version text and time for
			// each of the instance's executables.
			entry.setVersionInfo(new ObjectFactory().createInstanceVersionInfoVersionInfo(this.version));
			info.getItem().add(entry);
		}
		return info;
	}

	/** Starts every process at once; the timeouts and levels have nothing to wait for. */
	@Override
	public synchronized void startSystem(StartStopOption options, String prioritylevel, int waittimeout, String runlevel) {
		writeProcesses(STATECOLOR.SAP_CONTROL_GREEN);
	}

	/** Stops every process at once; the timeouts and levels have nothing to wait for. */
	@Override
	public synchronized void stopSystem(StartStopOption options, String prioritylevel, int softtimeout, int waittimeout) {
		writeProcesses(STATECOLOR.SAP_CONTROL_GRAY);
	}

	@Override
	public synchronized ArrayOfOSProcess getProcessList() {
		ArrayOfOSProcess list = new ArrayOfOSProcess();
		try {
			for (String line : Files.readAllLines(this.processFile.toPath(), StandardCharsets.UTF_8)) {
				if (!line.isBlank()) {
					OSProcess process = new OSProcess();
					// Only the display status is taken from each line, and the name before it is
					// not used; name, description, text status, start time and pid stay unset,
					// unlike sapstartsrv, which fills these fields for every process it lists.
					process.setDispstatus(STATECOLOR.fromValue(line.substring(line.lastIndexOf(' ') + 1)));
					list.getItem().add(process);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the process list " + this.processFile + ": " + e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Runs the command and waits for its end (async and timeout are not looked at). The command is
	 * split at blanks; a blank inside quotes or preceded by backslashes stays in the argument,
	 * the backslashes go and the quotes stay. Its standard output goes to the protocol
	 * file (relative names to the working directory in the state directory, which is also the
	 * command's current directory); lines returns that output followed by the standard error.
	 */
	@Override
	public void osExecute(String command, int async, int timeout, String protocolfile, Holder<Integer> exitcode, Holder<Integer> pid,
			Holder<ArrayOfString> lines) {
		List<String> argv = split(command);
		if (argv.isEmpty()) {
			throw new IllegalArgumentException("Empty command");
		}
		boolean keepProtocol = protocolfile != null && !protocolfile.isEmpty();
		File protocol = keepProtocol ? new File(protocolfile) : null;
		try {
			if (protocol == null) {
				protocol = File.createTempFile("osexecute", ".out", this.workDirectory);
			} else if (!protocol.isAbsolute()) {
				protocol = new File(this.workDirectory, protocolfile);
			}
			ProcessBuilder builder = new ProcessBuilder(argv).directory(this.workDirectory).redirectOutput(protocol);
			builder.environment().putAll(this.environment);
			Process process = builder.start();
			pid.value = (int) process.pid();
			process.getOutputStream().close();
			List<String> errors;
			try (InputStream stderr = process.getErrorStream()) {
				errors = new String(stderr.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
			}
			exitcode.value = process.waitFor();
			lines.value = new ArrayOfString();
			lines.value.getItem().addAll(new String(Files.readAllBytes(protocol.toPath()), StandardCharsets.UTF_8).lines().toList());
			lines.value.getItem().addAll(errors);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot run " + argv.get(0) + ": " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while running " + argv.get(0), e);
		} finally {
			if (!keepProtocol && protocol != null) {
				protocol.delete();
			}
		}
	}

	/** The command line as OSExecute splits it. */
	static List<String> split(String command) {
		List<String> argv = new ArrayList<>();
		StringBuilder arg = new StringBuilder();
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (c != ' ') {
				if (quote == 0 && (c == '\'' || c == '"')) {
					quote = c;
				} else if (c == quote) {
					quote = 0;
				}
				arg.append(c);
				continue;
			}
			int end = arg.length();
			while (end > 0 && arg.charAt(end - 1) == '\\') {
				end--;
			}
			if (quote != 0 || end < arg.length()) {
				arg.setLength(end);
				arg.append(' ');
			} else if (arg.length() > 0) {
				argv.add(arg.toString());
				arg.setLength(0);
			}
		}
		if (arg.length() > 0) {
			argv.add(arg.toString());
		}
		return argv;
	}

	private Map<String, String> commandEnvironment() {
		Map<String, String> env = new TreeMap<>(System.getenv());
		env.putAll(this.environment);
		return env;
	}

	private void writeProcesses(STATECOLOR colour) {
		StringBuilder text = new StringBuilder();
		for (String name : this.processNames) {
			text.append(name).append(' ').append(colour.value()).append('\n');
		}
		try {
			Files.writeString(this.processFile.toPath(), text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write the process list " + this.processFile + ": " + e.getMessage(), e);
		}
	}

	private static UnsupportedOperationException notProvided() {
		return new UnsupportedOperationException("Not provided by the SAPControl stand-in");
	}

	// The operations below are not called by the library.

	@Override
	public void start(String runlevel) {
		throw notProvided();
	}

	@Override
	public void instanceStart(String host, int nr, String runlevel) {
		throw notProvided();
	}

	@Override
	public void bootstrap(String host, int nr) {
		throw notProvided();
	}

	@Override
	public void stop(int softtimeout, int isSystemStop) {
		throw notProvided();
	}

	@Override
	public void instanceStop(String host, int nr, int softtimeout) {
		throw notProvided();
	}

	@Override
	public void shutdown(int isSystemStop) {
		throw notProvided();
	}

	@Override
	public void getStartProfile(Holder<String> name, Holder<ArrayOfString> lines) {
		throw notProvided();
	}

	@Override
	public void getTraceFile(Holder<String> name, Holder<ArrayOfString> lines) {
		throw notProvided();
	}

	@Override
	public ArrayOfAlertNode getAlertTree() {
		throw notProvided();
	}

	@Override
	public void getAlerts(String rootTid, Holder<String> rootTidName, Holder<ArrayOfAlert> alert) {
		throw notProvided();
	}

	@Override
	public void restartService() {
		throw notProvided();
	}

	@Override
	public void stopService() {
		throw notProvided();
	}

	@Override
	public ArrayOfDirEntry listDeveloperTraces() {
		throw notProvided();
	}

	@Override
	public void readDeveloperTrace(String filename, int size, Holder<String> name, Holder<ArrayOfString> lines) {
		throw notProvided();
	}

	@Override
	public void restartInstance(int softtimeout, String runlevel) {
		throw notProvided();
	}

	@Override
	public void sendSignal(int pid, String signal) {
		throw notProvided();
	}

	@Override
	public ArrayOfTaskHandlerQueue getQueueStatistic() {
		throw notProvided();
	}

	@Override
	public ArrayOfInstanceProperties getInstanceProperties() {
		throw notProvided();
	}

	@Override
	public void readLogFile(String filename, String filter, String language, int maxentries, String statecookie, Holder<String> format, Holder<String> startcookie, Holder<String> endcookie, Holder<ArrayOfString> fields) {
		throw notProvided();
	}

	@Override
	public ArrayOfLogFile listLogFiles() {
		throw notProvided();
	}

	@Override
	public void analyseLogFiles(String starttime, String endtime, int severityLevel, int maxentries, Holder<String> format, Holder<ArrayOfString> fields) {
		throw notProvided();
	}

	@Override
	public ArrayOfAccessPoint getAccessPointList() {
		throw notProvided();
	}

	@Override
	public ArrayOfSAPInstance getSystemInstanceList(int timeout) {
		throw notProvided();
	}

	@Override
	public void restartSystem(StartStopOption options, String prioritylevel, int softtimeout, int waittimeout, String runlevel) {
		throw notProvided();
	}

	@Override
	public void accessCheck(String function) {
		throw notProvided();
	}

	@Override
	public ArrayOfProfileParameter getProcessParameter(String processtype, int pid) {
		throw notProvided();
	}

	@Override
	public void setProcessParameter(String processtype, int pid, ArrayOfSetProfileParameter parameter) {
		throw notProvided();
	}

	@Override
	public void setProcessParameter2(String processtype, int pid, PERSISTENCETYPE persistence, ArrayOfSetProfileParameter parameter) {
		throw notProvided();
	}

	@Override
	public void shmDetach() {
		throw notProvided();
	}

	@Override
	public void getSecNetworkId(String serviceIp, int servicePort, int version, String challenge, Holder<String> key, Holder<String> proof) {
		throw notProvided();
	}

	@Override
	public String getNetworkId(String serviceIp, int servicePort, int version) {
		throw notProvided();
	}

	@Override
	public String createSnapshot(String description, String datcolParam, int analyseSeverityLevel, String analyseStarttime, String analyseEndtime, int analyzeMaxentries, int maxentries, ArrayOfString logfiles) {
		throw notProvided();
	}

	@Override
	public byte[] readSnapshot(String filename) {
		throw notProvided();
	}

	@Override
	public ArrayOfSnapshotInfo listSnapshots() {
		throw notProvided();
	}

	@Override
	public void deleteSnapshots(ArrayOfString snapshots) {
		throw notProvided();
	}

	@Override
	public ArrayOfSyslogEntry abapReadSyslog() {
		throw notProvided();
	}

	@Override
	public ArrayOfRawSyslogEntry abapReadRawSyslog() {
		throw notProvided();
	}

	@Override
	public ArrayOfWorkProcess abapGetWPTable() {
		throw notProvided();
	}

	@Override
	public ArrayOfInt abapAcknowledgeAlerts(String r3Client, String r3User, String r3Password, ArrayOfString aid) {
		throw notProvided();
	}

	@Override
	public void requestTicket(String host, int nr, String challenge) {
		throw notProvided();
	}

	@Override
	public void sendTicket(String proof, String challenge) {
		throw notProvided();
	}

	@Override
	public void configureLogFileList(LogFileConfigOperation operation, ArrayOfString logfiles) {
		throw notProvided();
	}

	@Override
	public ArrayOfString getLogFileList() {
		throw notProvided();
	}

	@Override
	public String requestLogonFile(String user) {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEProcess j2EEGetProcessList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEProcess2 j2EEGetProcessList2() {
		throw notProvided();
	}

	@Override
	public void j2EEControlProcess(String processname, String function) {
		throw notProvided();
	}

	@Override
	public void j2EEControlCluster(String processname, String function, String host, int nr) {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEThread j2EEGetThreadList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEThread2 j2EEGetThreadList2() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EESession j2EEGetSessionList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEWebSession j2EEGetWebSessionList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEWebSession2 j2EEGetWebSessionList2() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EECache j2EEGetCacheStatistic() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EECache2 j2EEGetCacheStatistic2() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEApplicationAlias j2EEGetApplicationAliasList() {
		throw notProvided();
	}

	@Override
	public ArrayOfGCInfo j2EEGetVMGCHistory() {
		throw notProvided();
	}

	@Override
	public ArrayOfGCInfo2 j2EEGetVMGCHistory2() {
		throw notProvided();
	}

	@Override
	public ArrayOfHeapInfo j2EEGetVMHeapInfo() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEEJBSession j2EEGetEJBSessionList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EERemoteObject j2EEGetRemoteObjectList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEClusterMsg j2EEGetClusterMsgList() {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EESharedTableInfo j2EEGetSharedTableInfo() {
		throw notProvided();
	}

	@Override
	public void j2EEEnableDbgSession(String processname, String flags, String client, Holder<String> key, Holder<Integer> port) {
		throw notProvided();
	}

	@Override
	public void j2EEDisableDbgSession(String key) {
		throw notProvided();
	}

	@Override
	public void j2EEGetThreadCallStack(int index, Holder<String> name, Holder<ArrayOfString> lines) {
		throw notProvided();
	}

	@Override
	public void j2EEGetThreadTaskStack(int index, Holder<String> name, Holder<ArrayOfString> lines) {
		throw notProvided();
	}

	@Override
	public ArrayOfJ2EEComponentInfo j2EEGetComponentList() {
		throw notProvided();
	}

	@Override
	public void j2EEControlComponents(String processName, String operation, String componentType, String componentNames) {
		throw notProvided();
	}

	@Override
	public ArrayOfICMThread icmGetThreadList() {
		throw notProvided();
	}

	@Override
	public ArrayOfICMConnection icmGetConnectionList() {
		throw notProvided();
	}

	@Override
	public ArrayOfICMCacheEntry icmGetCacheEntries() {
		throw notProvided();
	}

	@Override
	public ArrayOfICMProxyConnection icmGetProxyConnectionList() {
		throw notProvided();
	}

	@Override
	public ArrayOfWebDispServer webDispGetServerList() {
		throw notProvided();
	}

	@Override
	public ArrayOfEnqLock enqGetLockTable() {
		throw notProvided();
	}

	@Override
	public void enqRemoveLocks(ArrayOfEnqLock lock) {
		throw notProvided();
	}

	@Override
	public void enqGetStatistic(Holder<Integer> ownerNow, Holder<Integer> ownerHigh, Holder<Integer> ownerMax, Holder<STATECOLOR> ownerState, Holder<Integer> argumentsNow, Holder<Integer> argumentsHigh, Holder<Integer> argumentsMax, Holder<STATECOLOR> argumentsState, Holder<Integer> locksNow, Holder<Integer> locksHigh, Holder<Integer> locksMax, Holder<STATECOLOR> locksState, Holder<Long> enqueueRequests, Holder<Long> enqueueRejects, Holder<Long> enqueueErrors, Holder<Long> dequeueRequests, Holder<Long> dequeueErrors, Holder<Long> dequeueAllRequests, Holder<Long> cleanupRequests, Holder<Long> backupRequests, Holder<Long> reportingRequests, Holder<Long> compressRequests, Holder<Long> verifyRequests, Holder<Double> lockTime, Holder<Double> lockWaitTime, Holder<Double> serverTime, Holder<STATECOLOR> replicationState) {
		throw notProvided();
	}
}
