package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.ExternalProcess;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;
import com.sap.hdb.sl.lib.operating.system.WinVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to wrap hdbinst tool
 * and create the commandline according to the given input parameters
 */
public class HdbInst extends ExternalProcess {
	/**
	 * Matches e.g. "12.34.56.1234567": 1-2 digits, two 2-digit groups, then at least 6 digits.
	 */
	private static final String HANA_VERSION_PATTERN_STRING = "[0-9]{1,2}\\.[0-9]{2}\\.[0-9]{2}\\.[0-9]{6,}";
	public enum RunReason {
		INSTALL_CLIENT, INSTALL_SERVER
	}
	/**
	 * Checked only during client installation. find() allows the phrase anywhere in a line, in any
	 * case.
	 */
	private static final Pattern NEWER_VERSION_PATTERN = Pattern.compile("err:\\s+no update possible: version " + HANA_VERSION_PATTERN_STRING + " is lower than " + HANA_VERSION_PATTERN_STRING, Pattern.CASE_INSENSITIVE);
	/**
	 * "err:" counts only at the start of a message; the other phrases count anywhere. A match
	 * marks the run as failed even when the exit code is 0.
	 */
	private static final Pattern ERROR_PATTERN = Pattern.compile("(^err:)|(wrong usage!)|(permission denied)|(installation failed)", Pattern.CASE_INSENSITIVE);
	/**
	 * If several lines match, the last log path seen wins.
	 */
	private static final Pattern LOG_FILE_PATTERN = Pattern.compile("^Log file written to '(.+)'", Pattern.CASE_INSENSITIVE);

	protected RunReason runReason = RunReason.INSTALL_CLIENT;
	protected HdbInstExecutable hdbInstExecutable = null;
	private Map<HdbInstOption, String> options = new HashMap<>();
	/**
	 * PASSWORD and SYSTEM_USER_PASSWORD are kept here and never added to a command line. They are
	 * only passed on stdin.
	 */
	private Map<HdbInstOption, String> optionsForStdin = new HashMap<>();
	/**
	 * the given parameters
	 */
	private Map<HdbInstOption, InstallationParameter> installationParameters = new HashMap<>();

	private boolean foundErrorInOutput = false;
	private boolean newerVersionFound = false;

	private String hdbInstLogFile = null;

	private OsToolBox os = OsToolboxFactory.getToolbox();

	private List<GenericInstallationParameter> genericOptions = new ArrayList<>();

	protected HdbInst(HdbInstExecutable hdbInstExecutable) {
		super();
		this.hdbInstExecutable = hdbInstExecutable;
	}

	/**
	 * Add installation parameters to HdbInst
	 * @param parameter New {@code InstallationParameter}
	 */
	public void addInstallationParameter(InstallationParameter parameter) {
		HdbInstOption option = parameter.getHdbInstOption();
		String value = parameter.getValue();
		switch (option) {
			case PASSWORD:
			case SYSTEM_USER_PASSWORD:
				optionsForStdin.put(option, value);
				break;
			default:
				options.put(option, value);
				break;
		}
		installationParameters.put(option, parameter);
	}

	/**
	 * Add list of installation parameters to HdbInst
	 * @param parameters List of {@code InstallationParameter}
	 */
	public void addInstallationParameters(List<InstallationParameter> parameters) {
		for (InstallationParameter parameter : parameters) {
			// Generic parameters bypass the option maps. They are applied after the regular
			// options when the command is built, so they can replace or remove them.
			if (parameter instanceof GenericInstallationParameter) {
				genericOptions.add((GenericInstallationParameter) parameter);
			} else {
				addInstallationParameter(parameter);
			}
		}
	}

	/**
	 * @return hdbinst executable
	 */
	public HdbInstExecutable get() {
		return hdbInstExecutable;
	}

	/**
	 * Install server software
	 * @throws HdbException Error during execution
	 */
	public void installServer() {
		runReason = RunReason.INSTALL_SERVER;
		// Reset before execute(), because handleStdoutStderr() sets these while the process runs.
		foundErrorInOutput = false;
		hdbInstLogFile = null;
		String[] commandLine = getCommandLineForInstallServer().toArray(new String[0]);
		// This throws before the process starts if either password is missing.
		String[] passwordForStdin = getPasswordsForStdin();
		execute(commandLine, passwordForStdin);
		if (foundErrorInOutput || exitValue != 0) {
			throwException();
		}
	}

	/**
	 * Install client software
	 * @throws HdbException Error during execution
	 */
	public void installClient() {
		runReason = RunReason.INSTALL_CLIENT;
		foundErrorInOutput = false;
		newerVersionFound = false;
		hdbInstLogFile = null;
		String[] commandLine = getCommandLineForInstallClient().toArray(new String[0]);
		execute(commandLine);
		if (foundErrorInOutput || exitValue != 0) {
			// A "version ... is lower than" message turns a failed client install into a skip
			// instead of an error.
			if (newerVersionFound) {
				localLogger("Found newer version of HANA client. Skipping installation.");
			} else {
				throwException();
			}
		}
	}

	@Override
	protected void handleStdoutStderr(String message) {
		switch (runReason) {
			case INSTALL_CLIENT:
				Matcher matcher = NEWER_VERSION_PATTERN.matcher(message);
				if (matcher.find()) {
					newerVersionFound = true;
				}
				break;
			default:
				break;
		}
		Matcher errorMatcher = ERROR_PATTERN.matcher(message);
		if (errorMatcher.find()) {
			foundErrorInOutput = true;
		}
		Matcher logFileMatcher = LOG_FILE_PATTERN.matcher(message);
		if (logFileMatcher.find()) {
			hdbInstLogFile = logFileMatcher.group(1);
		}
	}

	/**
	 * Create command execution string for install server
	 * @return Installation command for execution
	 * @throws HdbException Missing required parameter
	 */
	public List<String> getCommandLineForInstallServer() {
		// Only the options map is checked, so a generic parameter cannot satisfy a mandatory
		// option. SAPMNT is required only on Unix.
		List<HdbInstOption> missingOptions = isOptionMissing(HdbInstOption.SID, HdbInstOption.NUMBER, HdbInstOption.HOSTNAME);

		if (os.onUnix()) {
			missingOptions.addAll(isOptionMissing(HdbInstOption.SAPMNT));
		}

		if (missingOptions.size() > 0) {
			throw new HdbException(missingOptions + " Missing option[s] to install server software!");
		}

		CommandList commands = new CommandList();
		commands.add(hdbInstExecutable.get().getAbsolutePath());
		commands.add(HdbInstOption.BATCH.toString());
		// Always added for server installs. It matches the two passwords written to stdin by
		// installServer().
		commands.add(HdbInstOption.READ_PASSWORD_FROM_STDIN.toString());

		for (Map.Entry<HdbInstOption, String> option : options.entrySet()) {
			HdbInstOption key = option.getKey();
			String value = option.getValue();
			commands.add(key, value);
		}

		commands = addGenericInstallationParameters(commands);

		return commands;
	}

	private CommandList addGenericInstallationParameters(CommandList commands) {
		for (GenericInstallationParameter parameter : genericOptions) {
			HdbInstOption option = parameter.getHdbInstOption();
			String value = parameter.getValue();
			// An existing option is replaced by the environment value. An empty value removes it
			// entirely. When several generic parameters use the same option text, the later one
			// wins.
			if (commands.contains(option)) {
				LogFactory.writeLogEntry(getClass(), option + " Removing option from command list.");
				commands.remove(option);
				if (!value.isEmpty()) {
					LogFactory.writeLogEntry(getClass(), option + " " + value + " Adding additional installation option from environment.");
					commands.add(option, value);
				}
			} else {
				// A new option is added even when its value is empty.
				LogFactory.writeLogEntry(getClass(), option + " " + value + " Adding additional installation option from environment.");
				commands.add(option, value);
			}
		}
		return commands;
	}

	/**
	 * Create command execution string for install client
	 * @return Installation command for execution
	 * @throws HdbException Missing required parameter
	 */
	public List<String> getCommandLineForInstallClient() {
		List<HdbInstOption> missingOptions;

		if (os.onUnix()) {
			// SID is mandatory for client installs only on Unix. PATH is always mandatory.
			missingOptions = isOptionMissing(HdbInstOption.SID, HdbInstOption.PATH);
		} else {
			missingOptions = isOptionMissing(HdbInstOption.PATH);
		}

		if (missingOptions.size() > 0) {
			throw new HdbException(missingOptions + " Missing option[s] to install client software!");
		}

		CommandList commands = new CommandList();
		commands.add(hdbInstExecutable.get().getAbsolutePath());
		commands.add(HdbInstOption.BATCH.toString());
		commands.add(HdbInstOption.A, "client");

		for (Map.Entry<HdbInstOption, String> entry : options.entrySet()) {
			HdbInstOption key = entry.getKey();
			String value = entry.getValue();
			commands.add(key, value);
		}

		commands = addGenericInstallationParameters(commands);

		if (os.onWindows()) {
			new WinVersion();
		}
		return commands;
	}

	/**
	 * Checks which of the given mandatory options have not been set.
	 * @param mandatoryOptions The parameters which has to be set
	 * @return List of the missing options
	 */
	private List<HdbInstOption> isOptionMissing(HdbInstOption... mandatoryOptions) {
		List<HdbInstOption> missing = new ArrayList<>();
		for (HdbInstOption mandatoryOption : mandatoryOptions) {
			// Only presence counts, so an option set to an empty string is not reported as
			// missing.
			if (!options.containsKey(mandatoryOption)) {
				missing.add(mandatoryOption);
			}
		}
		return missing;
	}

	/**
	 * @return Array with required database system user and sidadm passwords for stdin
	 * @throws HdbException Missing passwords for either sidadm or database user
	 */
	public String[] getPasswordsForStdin() {
		String osSidAdmPassword = optionsForStdin.get(HdbInstOption.PASSWORD);
		String dbUserSystemPassword = optionsForStdin.get(HdbInstOption.SYSTEM_USER_PASSWORD);
		if (osSidAdmPassword == null || dbUserSystemPassword == null) {
			throw new HdbException("The passwords of both the database system user and the <SID>adm user must be set for server installation!");
		}
		// The order is fixed: the <SID>adm password first, then the database system user password.
		return new String[] { osSidAdmPassword, dbUserSystemPassword };
	}

	/**
	 * Get a installation option (defined in enum {@code HdbInstOption})
	 * @param option Defined installation option
	 * @return The option or {@code null} is not set
	 */
	public InstallationParameter getInstallationOption(HdbInstOption option) {
		return installationParameters.get(option);
	}

	private void throwException() {
		List<String> logFiles = new ArrayList<>();
		// The error message lists every log writer file, plus the hdbinst log if one was reported
		// in the output.
		for (File logFile : LogFactory.getLogWriterFiles()) {
			logFiles.add(logFile.getAbsolutePath());
		}
		if (hdbInstLogFile != null) {
			logFiles.add(hdbInstLogFile);
		}
		throw new HdbException("An error occured during command execution. Please check logfile for further information. Current Logfiles: " + logFiles.toString());
	}

	/**
	 * Execute the commandline for 'hdbinst --list_systems'
	 */
	protected void listSystems() {
		// Unlike the install methods, this neither resets the output state nor checks the result.
		String[] commandLine = getCommandLineForListSystems().toArray(new String[0]);
		execute(commandLine);
	}

	/**
	 * @return The commandline for listing the systems
	 */
	public List<String> getCommandLineForListSystems() {
		CommandList commands = new CommandList();
		commands.add(hdbInstExecutable.get().getAbsolutePath());
		commands.add(HdbInstOption.LIST_SYSTEMS.toString());
		return commands;
	}

	/**
	 * Set toolbox
	 * @param os OsToolbox
	 */
	public void setOsToolBox(OsToolBox os) {
		this.os = os;
	}
}
