package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.operating.system.ExternalProcess;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.User;

import java.util.List;
import java.util.Locale;

/**
 * The HdbUserStore class provides a wrapper around the executable
 *
 */
public class HdbUserStore extends ExternalProcess {

	/**
	 * key value which should set to identify the entry
	 */
	public enum Key {
		DEFAULT, 
		DEFAULT_TARGET, 
		GENERIC, 
		HDI_SUPPORT, 
		HDI_SUPPORT_TARGET;
		
		/**
		 * setName changes the text toString returns for this constant. Enum constants are shared,
		 * so a name set once applies to every later use of that constant in the process.
		 */
		private String name;

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// With no name set, the constant's own name is used, for example DEFAULT_TARGET.
			if(null == name) {
				return super.toString();
			}
			return name;
		}
	}

	/**
	 * Wrapper to construct the credential block for the HDB user store
	 *
	 *
	 */
	private class HdbUserStoreKey {

		private String connectionString = null;
		private String connectUserName = null;
		private String connectUserPassword = null;
		private String key = null;

		public HdbUserStoreKey(Key key, String connectString, User connectUser) {
			this.key = key.toString();
			this.connectionString = connectString;
			this.connectUserName = connectUser.getName().get();
			if(connectUser.getPassword() != null) {
				this.connectUserPassword = connectUser.getPassword().get();
			} else {
				// A user without a password gets the two-character text "" so that the password
				// slot on the command line is still filled.
				this.connectUserPassword = "\"\"";
			}
		}

		public String getKey() {
			return this.key;
		}

		public String getConnectString() {
			return this.connectionString;
		}

		public String getConnectUser() {
			return this.connectUserName;
		}

		public String getConnectPassword() {
			return this.connectUserPassword;
		}

	}
	
	/**
	 * Necessary for the execution of the class
	 */
	private enum RunReason {
		SET, LIST, DELETE, EMPTY;
	}

	/**
	 * handleStdoutStderr reads this during execute, so each method sets it before calling execute.
	 */
	private RunReason runReason = null;

	private HdbUserStoreExecutable hdbUserStoreExecutable = null;

	private boolean foundErrorInOutput = false;

	private String errorMessage = "";

	private static final String USER_SWITCH = "-u";

	/**
	 * Initializes a new instance of {@link HdbUserStore}
	 *
	 * @param hdbUserStoreExecutable
	 *            Path to hdbuserstore
	 */
	public HdbUserStore(HdbUserStoreExecutable hdbUserStoreExecutable) {
		this.hdbUserStoreExecutable = hdbUserStoreExecutable;
	}

	/**
	 * Initializes a new instance of {@link HdbUserStore} with no parameters.
	 * Trys to find hdbuserstore executable in environment path.
	 */
	public HdbUserStore() {
		// Locating the binary runs which or where through this same object, which leaves runReason
		// at EMPTY.
		String path = findHdbuserstore();
		if (null != path) {
			HdbUserStoreExecutable hdbUserStoreExecutable = new HdbUserStoreExecutable(path);
			this.hdbUserStoreExecutable = hdbUserStoreExecutable;
		} else {
			throw new HdbException("Could not find hdbclient in environment!");
		}
	}

	/**
	 * Creates an entry in the HDB UserStore for the current user account
	 *
	 * @param key
	 *            Name of this entry
	 * @param connectString
	 *            Hostname:NR, optionally followed by @DATABASE
	 * @param connectUser
	 *            Username of the user that is going to be set for the key
	 * @exception HdbException can occur on wrong parameters or non existing
	 *                binary path
	 */
	public void createEntry(Key key, String connectString, User connectUser) {
		this.runReason = RunReason.SET;
		HdbUserStoreKey storeKey = new HdbUserStoreKey(key, connectString, connectUser);
		
		// Argument order: executable, SET, key, connect string, user name, password.
		String[] commandLine = { this.getHdbUserStoreExecutable(), this.runReason.toString(), storeKey.getKey(),
				storeKey.getConnectString(), storeKey.getConnectUser(), storeKey.getConnectPassword() };
		this.execute(commandLine);
		
		if (this.foundErrorInOutput) {
			throw new HdbException("The following error occured during the creation of the hdbuserstore | "
					+ this.errorMessage + " | The command line was: " + this.getCmdAsString());
		}

	}

	/**
	 * Creates an entry in the HDB UserStore for the specified user account
	 *
	 * @param osUser
	 *            User account to add
	 * @param key
	 *            Name of this entry
	 * @param connectString
	 *            Hostname:NR, optionally followed by @DATABASE
	 * @param connectUser
	 *            Username of the user that is going to be set for the key
	 * @exception HdbException can occur on wrong parameters or non existing
	 *                binary path
	 */
	public void createEntry(OperatingSystemUser osUser, Key key, String connectString, User connectUser) {

		this.runReason = RunReason.SET;

		HdbUserStoreKey storeKey = new HdbUserStoreKey(key, connectString, connectUser);
		String osUserName = osUser.getName().get();

		// The -u switch and the OS user name must come before the verb.
		String[] commandLine = { this.getHdbUserStoreExecutable(), USER_SWITCH, osUserName,
				this.runReason.toString(), storeKey.getKey(), storeKey.getConnectString(), storeKey.getConnectUser(),
				storeKey.getConnectPassword() };

		this.execute(commandLine);

		if (this.foundErrorInOutput) {
			throw new HdbException("The following error occured during the creation of the hdbuserstore | "
					+ this.errorMessage + " | The command line was: " + this.getCmdAsString());
		}

	}

	/**
	 * Returns the first part of the hdbuserstore command line for calling the SAP
	 * hdbuserstore executable
	 *
	 * @return path to hdbuserstore
	 */
	public String getHdbUserStoreExecutable() {
		// exists() reports the check made when the executable object was built, not a fresh
		// file-system check.
		if (!this.hdbUserStoreExecutable.exists()) {
			throw new HdbException(this.hdbUserStoreExecutable
					+ " Path or file is not a valid Hana client software path or a valid hdbuserstore executable");
		}
		return this.hdbUserStoreExecutable.toString();
	}

	@Override
	protected void handleStdoutStderr(String message) {

		// Matching uses English upper case so the result does not depend on the default locale.
		// Stdout and stderr lines are treated the same, and the last matching line is the one kept
		// as the message.
		String tmpMsg = message.toUpperCase(Locale.ENGLISH);

		if (tmpMsg.contains("ERROR") || tmpMsg.contains("DOES NOT EXIST") || tmpMsg.contains("NO SUCH FILE OR DIRECTORY")) {
			this.foundErrorInOutput = true;
			this.errorMessage = message;
		}

		// Only LIST and EMPTY runs keep output. For SET and DELETE the output only feeds the error
		// check.
		switch (this.runReason) {
		case EMPTY:
		case LIST:
			this.resltList.add(message);
			break;
		default:
			break;
		}

	}

	/**
	 * Checks whether a key exists in the HDB UserStore list entries
	 *
	 * @param key
	 *            Key entry name to check
	 * @return TRUE if key exists, FALSE if not. Throws a HdbException if a problem
	 *         during the check appeared.
	 */
	public boolean doesKeyExist(Key key) {
		// A null osUser means the current account, with no -u switch.
		return this.doesKeyExist(null, key);
	}

	/**
	 * Checks whether a key exists in the HDB UserStore list entries
	 *
	 * @param osUser
	 *            User account to check
	 * @param key
	 *            Key entry name to check
	 * @return TRUE if key exists otherwise FALSE. Can throw a HdbException on
	 *         problems during calling the code
	 */
	public boolean doesKeyExist(OperatingSystemUser osUser, Key key) {
		boolean exists = false;

		this.runReason = RunReason.LIST;
		String hdbuserstore = this.getHdbUserStoreExecutable();
		
		String osUserName = null;
		if(null != osUser){
			osUserName = osUser.getName().get();
		}
		
		String[] commandLine = null;
		if (null != osUser) {
			commandLine = new String[] { hdbuserstore, USER_SWITCH, osUserName, this.runReason.toString(), key.toString() };
		}else{
			commandLine = new String[] { hdbuserstore, this.runReason.toString(), key.toString()};
		}

		this.execute(commandLine);

		if (this.foundErrorInOutput) {
			throw new HdbException("The following error occured during the creation of the hdbuserstore | "
					+ this.errorMessage + " | The command line was: " + this.getCmdAsString());
		}

		List<String> result = this.getResult();

		// The first deciding line wins, so a NOT FOUND line before the key line yields false. Only
		// the output line is upper-cased, so the key text must also be upper case to match.
		for (String line : result) {
			String s = line.toUpperCase(Locale.ENGLISH);

			if (s.contains("NOT FOUND")) {
				exists = false;
				break;
			} else {
				if (s.contains("KEY " + key.toString())) {
					exists = true;
					break;
				}
			}

		}

		return exists;
	}

	/**
	 * Deletes a key entry from the hdbUserStore list entries
	 *
	 * @param key
	 *            Key name to delete
	 */
	public void deleteKey(Key key) {
		this.deleteKey(null, key);
	}

	/**
	 * Deletes a key entry from the hdbUserStore list entries
	 *
	 * @param osUser
	 *            User account
	 * @param key
	 *            Key name to delete
	 */
	public void deleteKey(OperatingSystemUser osUser, Key key) {
		this.runReason = RunReason.DELETE;
		String osUserName = null;
		if(null != osUser){
			osUserName = osUser.getName().get();
		}
		
		String[] commandLine = null;
		OsToolBox os = OsToolboxFactory.getToolbox();
		// On Windows the -u switch is used. On Unix the delete runs through su as that user, with
		// the whole command as the -c argument, which su's shell splits into words, so it has no
		// quotes of its own (exec runs no shell). Without an osUser the current account is used.
		if (null != osUser && os.onWindows()) {
			commandLine = new String[] { this.getHdbUserStoreExecutable(), USER_SWITCH, osUserName,
					this.runReason.toString(), key.toString() };
		}else if(null != osUser && os.onUnix()) {
			commandLine = new String[] {"su", osUserName, "-c", this.getHdbUserStoreExecutable()+ " " + this.runReason.toString() + " " +  key.toString()};
		}else {
			commandLine = new String[] { this.getHdbUserStoreExecutable(), this.runReason.toString(), key.toString()};
		}

		this.execute(commandLine);

		if (this.foundErrorInOutput) {
			throw new HdbException("The following error occured during the creation of the hdbuserstore | "
					+ this.errorMessage + " | The command line was: " + this.getCmdAsString());
		}

	}

	/**
	 * Checks whether an empty hdbuserstore list entry shows a information about the
	 * DATABASE key. If not the used hdbuserstore version does not support the
	 * feature.
	 *
	 * @return TRUE if DATABASE is a feature of the current hdbuserstore else FALSE
	 */
	public boolean doesSupportTenantAwareSyntax() {
		this.runReason = RunReason.EMPTY;
		// With no arguments the output is the usage text, and it is searched for DATABASE,
		// case-sensitively.
		String[] commandLine = { this.getHdbUserStoreExecutable() };
		
		this.execute(commandLine);

		for (String line : this.resltList) {
			if (line.contains("DATABASE")) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Returns the connection string of the key in the hdbuserstore
	 *  
	 * @param key
	 *            Name of this entry
	 * @return String: ENV + "@" + DATABASE
	 */
	public String getConnString(Key key) {
		
		// Return the MAPPED ENV and DATABASE -> ENV@DATABASE
		this.runReason = RunReason.LIST;
		
		String[] commandLine = { this.getHdbUserStoreExecutable(), this.runReason.toString(), key.toString()};
		
		String connString = "";
		// The labels include their exact spacing. For example, "ENV : host:30015" plus "DATABASE:
		// DB1" gives host:30015@DB1. When there is no DATABASE line, only the ENV value is
		// returned. If a label repeats, the last matching line wins.
		String env = "ENV : ";
		String database = "";
		String db = "DATABASE: ";
		
		this.execute(commandLine);
		
		for (String line : this.resltList) {
			if (line.contains(env)) {
				connString = line.replace(env, "");
				connString = connString.trim();
			} else if (line.contains(db)) {
				database = line.replace(db, "");
				database = database.trim();
			}
		}
		if (database.length() > 0) {
			connString += ("@" + database);
		}
		return connString;
	}

	// ***********************************************************************************************************************************
	// private methods

	private String findHdbuserstore() {
		String[] commandLine = null;

		this.runReason = RunReason.EMPTY;

		OsToolBox os = OsToolboxFactory.getToolbox();
		if (os.onWindows()) {
			commandLine = new String[] { "where", "hdbuserstore" };
		} else {
			commandLine = new String[] { "which", "hdbuserstore" };
		}

		this.execute(commandLine);

		// Skips the echoed command line and returns the first line naming hdbuserstore. That line
		// is the path of the binary itself, which HdbUserStoreExecutable accepts by file name.
		for (String line : this.resltList) {
			if (!line.contains("Execute command:")) {
				if (line.contains("hdbuserstore")) {
					return line;
				}
			}
		}

		return null;
	} 

}
