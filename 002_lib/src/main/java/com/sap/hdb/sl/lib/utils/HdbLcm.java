/*
 * Drives the hdblcm executable in batch mode to install a server or update components. Callers
 * register options first, then installServer or updateComponent builds the argument list from the
 * maps, sends the passwords as one XML document on standard input and runs the process. Ordinary
 * options become command-line arguments, the three password options are held apart for the stdin
 * XML, and generic parameters are merged in last so they can override or drop arguments. While the
 * process runs, handleStdoutStderr sets an error flag and records the hdblcm log path; afterwards
 * either that flag or a nonzero exit value raises an HdbException listing the known log files.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.ExternalProcess;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HdbLcm extends ExternalProcess {

	private static final boolean USE_XML = true;

	public enum RunReason {
		INSTALL_SERVER, UPDATE_COMPONENTS
	};

	/**
	 * Matching ignores case and any one alternative marks the run as failed; "^err:" counts only
	 * at the start of a message, so "ERR: disk full" and "Installation failed for ..." both set
	 * the flag.
	 */
	private static final Pattern ERROR_PATTERN = Pattern.compile(
			"(^err:)|(wrong usage!)|(permission denied)|(installation failed)",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 captures the quoted path, e.g. "Log file written to '/tmp/hdblcm.log'" yields
	 * /tmp/hdblcm.log.
	 */
	private static final Pattern LOG_FILE_PATTERN = Pattern.compile(
			"^Log file written to '(.+)'", Pattern.CASE_INSENSITIVE);

	protected RunReason runReason = RunReason.INSTALL_SERVER;
	protected HdbLcmExecutable hdbLcmExecutable = null;
	/**
	 * Non-password options; adding the same option again replaces its value, and each entry
	 * becomes an argument when the command line is built.
	 */
	private Map<HdbInstOption, String> options = new HashMap<HdbInstOption, String>();

	/**
	 * Holds only PASSWORD, SYSTEM_USER_PASSWORD and SAPADM_PASSWORD, which go into the stdin XML
	 * instead of onto the command line.
	 */
	private Map<HdbInstOption, String> optionsForStdin = new HashMap<HdbInstOption, String>();
	/**
	 * Keeps the full parameter object for every non-generic option, passwords included, for lookup
	 * by getInstallationOption.
	 */
	private Map<HdbInstOption, InstallationParameter> installationParameters = new HashMap<HdbInstOption, InstallationParameter>();

	/**
	 * Only handleStdoutStderr sets this during execute and nothing there clears it, so each run
	 * method resets it first.
	 */
	private boolean foundErrorInOutput = false;

	/**
	 * Last log path seen in the output; reset per run and appended to the exception message when
	 * set.
	 */
	private String hdbLcmLogFile = null;

	private OsToolBox os = OsToolboxFactory.getToolbox();
	/**
	 * Generic parameters in the order added; they never enter the option maps and are merged only
	 * when an argument list is built.
	 */
	private List<GenericInstallationParameter> genericOptions = new ArrayList<GenericInstallationParameter>();

	protected HdbLcm(HdbLcmExecutable hdbLcmExecutable) {
		this.hdbLcmExecutable = hdbLcmExecutable;
	}

	public void addInstallationParameter(InstallationParameter parameter) {

		HdbInstOption option = parameter.getHdbInstOption();
		String value = parameter.getValue();

		// A repeated option overwrites its earlier value in whichever map it lands in and in
		// installationParameters.
		switch (option) {

		case PASSWORD:
		case SYSTEM_USER_PASSWORD:
		case SAPADM_PASSWORD:
			optionsForStdin.put(option, value);
			break;
		default:
			options.put(option, value);
			break;
		}
		/* This Map holds all options except generic options */
		installationParameters.put(option, parameter);
	}

	public void addInstallationParameters(
			List<InstallationParameter> parameters) {
		for (InstallationParameter parameter : parameters) {
			// Checked first, so a GenericInstallationParameter never reaches
			// addInstallationParameter or the option maps.
			if (parameter instanceof GenericInstallationParameter) {
				genericOptions.add((GenericInstallationParameter) parameter);
			} else {
				addInstallationParameter(parameter);
			}
		}
	}

	public HdbLcmExecutable get() {
		return hdbLcmExecutable;
	}

	public void installServer() {
		// runReason decides which passwords getPasswordsForStdinInXML requires, so it must be set
		// before the XML is built.
		runReason = RunReason.INSTALL_SERVER;
		foundErrorInOutput = false;
		hdbLcmLogFile = null;

		String[] passwordForStdin = null;

		String[] commandLine = getCommandLineForInstallServer().toArray(
				new String[0]);

		// Built after the command line, so missing options are reported before missing passwords;
		// both checks throw before the process starts.
		passwordForStdin = getPasswordsForStdinInXML();

		execute(commandLine, passwordForStdin);

		// Either signal fails the run: an error line with exit value 0, or a nonzero exit with
		// clean output.
		if (foundErrorInOutput || exitValue != 0) {
			throwException();
		}
	}

	public void updateComponent() {
		// Same sequence as installServer; only the reason, the argument list and the password
		// requirement differ.
		runReason = RunReason.UPDATE_COMPONENTS;
		foundErrorInOutput = false;
		hdbLcmLogFile = null;

		String[] passwordForStdin = null;

		String[] commandLine = getCommandLineForUpdateComponent().toArray(
				new String[0]);

		passwordForStdin = getPasswordsForStdinInXML();

		execute(commandLine, passwordForStdin);

		if (foundErrorInOutput || exitValue != 0) {
			throwException();
		}
	}

	@Override
	protected void handleStdoutStderr(String message) {

		switch (runReason) {
		case INSTALL_SERVER:
		case UPDATE_COMPONENTS:
		default:
			// Every runReason takes this same branch; once set, the flag stays true for the rest
			// of the run.
			Matcher errorMatcher = ERROR_PATTERN.matcher(message);
			if (errorMatcher.find()) {
				foundErrorInOutput = true;
			}

			Matcher logFileMatcher = LOG_FILE_PATTERN.matcher(message);
			if (logFileMatcher.find()) {
				// A later matching line overwrites an earlier path.
				hdbLcmLogFile = logFileMatcher.group(1);
			}
			break;
		}
	}

	public List<String> getCommandLineForInstallServer() {
		// Get missing options needed to install server
		List<HdbInstOption> missingOptions = isOptionMissing(HdbInstOption.SID,
				HdbInstOption.NUMBER, HdbInstOption.HOSTNAME);

		// COMPONENTS is mandatory only when the toolbox reports Unix; e.g. on Unix with only SID
		// set, the exception lists [NUMBER, HOSTNAME, COMPONENTS].
		if (os.onUnix()) {
			missingOptions.addAll(isOptionMissing(HdbInstOption.COMPONENTS));
		}

		if (missingOptions.size() > 0) {
			throw new HdbException(missingOptions
					+ " Missing option[s] to install server software!");
		}

		CommandList commands = new CommandList();
		// Fixed head of the list: executable path, install action, batch flag and the request to
		// read passwords as XML; registered options follow in HashMap iteration order, which is
		// not defined.
		commands.add(hdbLcmExecutable.get().getAbsolutePath());
		commands.add(HdbInstOption.ACTION, "install");
		commands.add(HdbInstOption.BATCH.toString());
		commands.add(HdbInstOption.READ_PASSWORD_FROM_STDIN, "xml");

		for (Map.Entry<HdbInstOption, String> option : options.entrySet()) {
			HdbInstOption key = option.getKey();
			String value = option.getValue();
			commands.add(key, value);
		}

		// Applied last so they see every argument added above.
		commands = addGenericInstallationParameters(commands);
		return commands;
	}

	public List<String> getCommandLineForUpdateComponent() {

		// Get missing options needed to update components
		List<HdbInstOption> missingOptions = isOptionMissing(HdbInstOption.COMPONENTS);

		if (missingOptions.size() > 0) {
			throw new HdbException(missingOptions
					+ " Missing option[s] to install server software!");
		}

		CommandList commands = new CommandList();
		commands.add(hdbLcmExecutable.get().getAbsolutePath());
		commands.add(HdbInstOption.ACTION, "update_components");
		commands.add(HdbInstOption.BATCH.toString());
		commands.add(HdbInstOption.READ_PASSWORD_FROM_STDIN, "xml");

		for (Map.Entry<HdbInstOption, String> option : options.entrySet()) {
			HdbInstOption key = option.getKey();
			String value = option.getValue();
			commands.add(key, value);
		}

		commands = addGenericInstallationParameters(commands);
		return commands;

	}

	/**
	 * Adds the generic command line options. Options already in the command
	 * list are replaced by the generic ones; those with an empty value are
	 * removed. No validation is done in this method regarding valid values
	 * for those generic command line options.
	 *
	 * @param commands
	 * @return
	 */
	private CommandList addGenericInstallationParameters(CommandList commands) {

		// Applied in list order: if two generic parameters name the same option, the later one
		// removes the earlier argument and its value wins; an empty value drops an option already
		// present, while an absent option is added even with an empty value.
		for (GenericInstallationParameter parameter : genericOptions) {
			HdbInstOption option = parameter.getHdbInstOption();
			String value = parameter.getValue();

			if (commands.contains(option)) {
				LogFactory.writeLogEntry(getClass(), option
						+ " Removing option from command list.");
				commands.remove(option);
				if (!value.isEmpty()) {
					LogFactory
							.writeLogEntry(getClass(), option + " " + value
									+ " Adding additional installation option from environment.");
					commands.add(option, value);
				}
			} else {
				LogFactory
						.writeLogEntry(getClass(), option + " " + value
								+ " Adding additional installation option from environment.");
				commands.add(option, value);
			}
		}
		return commands;
	}

	/**
	 * 
	 * Check if the given options are all set. Returns a list of missing
	 * mandatory options. If the list is empty all mandatory options are set.
	 */
	private List<HdbInstOption> isOptionMissing(
			HdbInstOption... mandatoryOptions) {
		List<HdbInstOption> missing = new ArrayList<HdbInstOption>();

		for (HdbInstOption mandatoryOption : mandatoryOptions) {
			// Only the argument map is checked, so password options and generic parameters never
			// count as present.
			if (!options.containsKey(mandatoryOption)) {
				missing.add(mandatoryOption);
			}
		}
		return missing;
	}

	/**
	 * Returns the three passwords as plain strings, SIDadm first, then system user, then host
	 * agent user, and throws unless all are set; the run methods use the XML form.
	 */
	public String[] getPasswordsForStdin() {

		String osSidAdmPassword = optionsForStdin.get(HdbInstOption.PASSWORD);
		String dbUserSystemPassword = optionsForStdin
				.get(HdbInstOption.SYSTEM_USER_PASSWORD);
		String sapadmUserPassword = optionsForStdin.get(HdbInstOption.SAPADM_PASSWORD);

		/*
		 * Return all passwords only if all of them are set
		 */
		if (osSidAdmPassword != null && dbUserSystemPassword != null && sapadmUserPassword != null) {
			return new String[] { osSidAdmPassword, dbUserSystemPassword, sapadmUserPassword };
		}

		throw new HdbException("The passwords of the database system user, the <SID>adm user"
				+ " and the SAP Host Agent User must be set for server installation!");
	}

	public String[] getPasswordsForStdinInXML() {
		String osSidAdmPassword = optionsForStdin.get(HdbInstOption.PASSWORD);
		String dbUserSystemPassword = optionsForStdin
				.get(HdbInstOption.SYSTEM_USER_PASSWORD);
		String sapadmUserPassword = optionsForStdin.get(HdbInstOption.SAPADM_PASSWORD);

		// UPDATE_COMPONENTS needs only the system user password; INSTALL_SERVER needs all three.
		if (runReason.equals(RunReason.UPDATE_COMPONENTS)) {
			if (dbUserSystemPassword == null) {
				throw new HdbException(
						"The passwords of the database system user must be set to update component!");
			}
		} else {
			if (runReason.equals(RunReason.INSTALL_SERVER)) {
				if (osSidAdmPassword == null || dbUserSystemPassword == null || sapadmUserPassword == null) {
					throw new HdbException(
							"The passwords of the database system user, the <SID>adm user"
									+ " and the SAP Host Agent User must be set for server installation!");
				}
			}
		}

		// All three elements are always written, each value wrapped in CDATA so characters such as
		// < and & need no escaping.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Passwords>" + "<password><![CDATA[" + escapeCdata(osSidAdmPassword)
				+ "]]></password>" + "<sapadm_password><![CDATA[" + escapeCdata(sapadmUserPassword)
				+ "]]></sapadm_password>" + "<system_user_password><![CDATA["
				+ escapeCdata(dbUserSystemPassword) + "]]></system_user_password>"
				+ "</Passwords>";

		return new String[] { xml };
	}

	/*
	 * Splits any "]]>" so the value cannot end the CDATA section early
	 */
	private static String escapeCdata(String value) {
		// Example: a]]>b becomes a]]]]><![CDATA[>b, which a parser reads back as a]]>b across two
		// CDATA sections; null stays null.
		return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
	}

	public InstallationParameter getInstallationOption(HdbInstOption option) {
		return installationParameters.get(option);
	}

	private void throwException() {

		// Lists this library's log writer files, followed by the hdblcm log path when one was
		// captured.
		List<String> logFiles = new ArrayList<String>();

		for (File logFile : LogFactory.getLogWriterFiles()) {
			logFiles.add(logFile.getAbsolutePath());
		}

		if (hdbLcmLogFile != null) {
			logFiles.add(hdbLcmLogFile);
		}

		throw new HdbException(
				"An error occured during command execution. Please check logfile for further information. Current Logfiles: "
						+ logFiles.toString());
	}

	/**
	 * Replaces the toolbox used for the Unix check in getCommandLineForInstallServer, so it must
	 * be called before the command line is built.
	 */
	public void setOsToolBox(OsToolBox os) {
		this.os = os;
	}
}
