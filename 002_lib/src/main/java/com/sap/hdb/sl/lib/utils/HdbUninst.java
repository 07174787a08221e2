/*
 * Runs the hdbuninst executable in batch mode to remove a server or a client installation. Callers
 * register options with addParameter, then uninstallServer or uninstallClient builds the argument
 * list from them and executes it. While the process runs, handleStdoutStderr sets an error flag
 * from output lines, and a set flag afterwards raises an HdbException naming the log files.
 * Failure is decided from that output flag.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.ExternalProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HdbUninst extends ExternalProcess {
	
	public enum RunReason {
		UNINSTALL_CLIENT,
		UNINSTALL_SERVER
	};
	
	protected RunReason runReason = RunReason.UNINSTALL_CLIENT;
	protected HdbUninstExecutable hdbUninstExecutable = null;
	/**
	 * One value per option; re-adding an option replaces it, and each entry is emitted as two
	 * tokens, name then value.
	 */
	private Map<HdbUninstOption, String> options = new HashMap<HdbUninstOption, String>();
	private Map<HdbUninstOption, UninstallationParameter> uninstallationParameters = new HashMap<HdbUninstOption, UninstallationParameter>();
	
	private boolean foundErrorInOutput = false;

	
	protected HdbUninst(HdbUninstExecutable hdbUninstExecutable) {
		this.hdbUninstExecutable = hdbUninstExecutable;
	}

	public void addParameter(UninstallationParameter parameter) {
		HdbUninstOption option = parameter.getHdbUninstOption();
		String value = parameter.getValue();
		options.put(option, value);
		
		uninstallationParameters.put(option, parameter);
	}

	public void addParameters(List<UninstallationParameter> parameters) {
		for(UninstallationParameter parameter: parameters) {
			addParameter(parameter);
		}
	}
	
	
	public HdbUninstExecutable get() {
		return hdbUninstExecutable;
	}
	
	public void uninstallServer() {
		runReason = RunReason.UNINSTALL_SERVER;
		// Reset before execute because handleStdoutStderr only ever sets the flag.
		foundErrorInOutput = false;		
		
		String[] commandLine = getCommandLineForUninstallServer().toArray(new String[0]);
		execute(commandLine);
		
		if(foundErrorInOutput) {
			throwException();
		}
	}	
	

	public void uninstallClient() {
		runReason = RunReason.UNINSTALL_CLIENT;
		foundErrorInOutput = false;		
		
		String[] commandLine = getCommandLineForUninstallClient().toArray(new String[0]);
		execute(commandLine);
		
		if(foundErrorInOutput) {
			throwException();
		}
	}

	@Override
	protected void handleStdoutStderr(String message) {
		// Lowercased with Locale.ENGLISH so matching ignores case: "Removal FAILED" and "ERR: no
		// sid" both set the flag, while "err:" counts only at the start.
		String comparString = message.toLowerCase(Locale.ENGLISH);
				
		switch(runReason) {
			case UNINSTALL_SERVER:
			case UNINSTALL_CLIENT:
			default: 
				if(comparString.startsWith("err:") || 
						comparString.contains("failed") ||
						comparString.contains("wrong usage!") ||
						comparString.contains("permission denied") 
				) {
					foundErrorInOutput = true;
				}
				break;		
		}
	}	
	
	
	public List<String> getCommandLineForUninstallServer() {
		// SID is the only mandatory option here; without it the message starts with [--sid], since
		// the list prints each option through HdbUninstOption.toString.
		List<HdbUninstOption> missingOptions = isOptionMissing(HdbUninstOption.SID);
		if(missingOptions.size() > 0) {
			throw new HdbException(missingOptions+" Missing option[s] to uninstall server software!");
		}
		
		CommandList commands = new CommandList();
		commands.add(hdbUninstExecutable.get().getAbsolutePath());
		commands.add(HdbUninstOption.BATCH.toString());
		commands.add(HdbUninstOption.IGNORE_NOT_EXISTING);
		// KEEP_USER is added only on the server path.
		commands.add(HdbUninstOption.KEEP_USER);

		for(Map.Entry<HdbUninstOption, String> option: options.entrySet()) {
			HdbUninstOption key = option.getKey();
			String value = option.getValue();
			// Name and value are separate tokens, e.g. SID with value ABC gives --sid then ABC;
			// order across options follows HashMap iteration and is not defined.
			commands.add(key.toString());
			commands.add(value);
		}
		
		return commands;
	}
	
	
	/**
	 * No option is mandatory for a client uninstall.
	 */
	public List<String> getCommandLineForUninstallClient() {
		CommandList commands = new CommandList();
		commands.add(hdbUninstExecutable.get().getAbsolutePath());
		commands.add(HdbUninstOption.BATCH);
		commands.add(HdbUninstOption.IGNORE_NOT_EXISTING);
		for(Map.Entry<HdbUninstOption, String> option: options.entrySet()) {
			HdbUninstOption key = option.getKey();
			String value = option.getValue();
			commands.add(key.toString());
			commands.add(value);
		}
				
		return commands;
	}

	
	/**
	 * 
	 * Check if the given options are all set.
	 * Returns a list of missing mandatory options.
	 * If the list is empty all mandatory options are set. 
	 */
	private  List<HdbUninstOption> isOptionMissing(HdbUninstOption ... mandatoryOptions) {
		List<HdbUninstOption> missing = new ArrayList<HdbUninstOption>();
		
		for(HdbUninstOption mandatoryOption: mandatoryOptions) {
			if(!options.containsKey(mandatoryOption)) {
				missing.add(mandatoryOption);
			}
		}
		return missing;
	}
		
	public UninstallationParameter getInstallationOption(HdbUninstOption option) {
		return uninstallationParameters.get(option);
	}

	
	private void throwException() {
		
		// Lists only the library's log writer files.
		throw new HdbException("An error occured during command execution. Please check logfile for further information. Current Logfiles: "+LogFactory.getLogWriterFiles().toString());
	}
}
