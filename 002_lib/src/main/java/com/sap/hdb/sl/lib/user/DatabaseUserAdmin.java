package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.util.List;
import java.util.Locale;

/**
 * Singleton holding the user admin's name and password and the one connection used to activate or
 * deactivate the SYSTEM user. All state is static, so every reference sees the same values.
 */
public class DatabaseUserAdmin extends DatabaseSqlUser {
	
	private static DatabaseSqlUserName name = null;
	
	private static DatabaseSqlUserPassword password = null;
	
	private static JdbcConnection connection = null;
	
	private static DatabaseUserAdmin USER_ADMIN = null;
	
	private static boolean deactivated = false;
	
	private static String initialStateDeactivated = null;
	
	public static String INITIAL_STATE_SYSTEM_DEACTIVATED = "[Initial_State_SYSTEM_Deactivated]";
	
	/**
	 * This object is a Singleton!<br>
	 * You must call {@link #getInstance(CmdClazzParameterMap)} before accessing it!<br>
	 * 
	 * @param sysAdminname The name for {@code this.name}
	 * @param sysAdminPass The pass for {@code this.password}
	 */
	private DatabaseUserAdmin(DatabaseSqlUserName sysAdminname, DatabaseSqlUserPassword sysAdminPass) {
		// These assign static fields, so the values are shared by every reference and are returned
		// by getName and getPassword.
		name = sysAdminname;
		password = sysAdminPass;
	}
	
	/**
	 * 
	 * Get the installation parameter (name and the password of the user admin) and create a new Singleton-Object.<br>
	 * Has to be called initially.<br>
	 * 
	 * @param parameters The parameters
	 * @return A DatabaseUserAdmin-Object
	 */
	public static DatabaseUserAdmin getInstance(CmdClazzParameterMap parameters){
		
		// Only the first call reads the parameters. Later calls return the existing object and
		// ignore their argument.
		if( null == USER_ADMIN ){
			//Find the user name in the parameter list
			DatabaseSqlUserName sysAdminName = new DatabaseSqlUserName( parameters.get(CmdClazzParameterName.DATABASE_USER_ADMIN_NAME).getValue() );
			
			//Get the database to set up the connection
			Database database = InstanceFactory.getDatabaseInstance(parameters);
			JdbcDriver jdbcDriver = new JdbcDriver(parameters);
			// The connection does not reconnect. It logs on as this admin (set below), so every
			// statement in this class runs as the user admin.
			JdbcConnection noReconnect = JdbcConnectionFactory.getInstanceNoReconnect( jdbcDriver, database );
			
			DatabaseSqlUserPassword sysAdminPass = PasswordFactory.getDatabaseSqlUserPassword( parameters.get(CmdClazzParameterName.DATABASE_USER_ADMIN_PASSWORD).getValue() );
			
			USER_ADMIN = new DatabaseUserAdmin(sysAdminName, sysAdminPass);
			
			// This must come after construction because the connection takes the admin object
			// itself as its connect user.
			noReconnect.setConnectUser(USER_ADMIN);
			
			connection = noReconnect;
		}
		
		return USER_ADMIN;
	}
	
	/**
	 * Returns null until getInstance(CmdClazzParameterMap) has run.
	 */
	public static DatabaseUserAdmin getInstance() {
		return USER_ADMIN;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.user.User#getName()
	 */
	public DatabaseSqlUserName getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.user.User#getPassword()
	 */
	public DatabaseSqlUserPassword getPassword() {
		return password;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return name.get();
	}
	
	public void deactivate(){
		// The flag is updated only after the statement returns. If the SQL throws, the cached
		// state stays as it was.
		connection.executeSQLCommandNoReslt("ALTER USER SYSTEM DEACTIVATE USER NOW");
		
		deactivated = true;
	}
	
	public void activate(){
		connection.executeSQLCommandNoReslt("ALTER USER SYSTEM ACTIVATE USER NOW");
		
		deactivated = false;
	}
	
	public boolean isSystemUserDeactivated(){
		
		// The database is queried at most once. After that the cached flag is returned, kept
		// current by activate and deactivate.
		if( null == initialStateDeactivated ){
			//Did not check yet if the user is activated
			
			List<String> result = null;
			try {
				result = connection.executeSQLCommand("SELECT USER_DEACTIVATED FROM SYS.USERS WHERE USER_NAME = 'SYSTEM'");
			} catch(HdbException e) {
				LogFactory.writeLogEntry(this.getClass(), "Could not check if SYSTEM USER_DEACTIVATED. User " + this.getName() + " does not exist or the password is not correct.");
				LogFactory.writeLogEntry(this.getClass(), "Assume that SYSTEM user is active and continue...");
				deactivated = false;
				initialStateDeactivated = "false";
				return deactivated;
			}
			
			// Only the first row counts. A null value is taken to mean the admin lacks rights to
			// read the column.
			String res = result.get(0);
			if( null == res ){
				LogFactory.writeLogEntry(this.getClass(), "Could not check if SYSTEM USER_DEACTIVATED. Check if user " + this.getName() + " has USER ADMIN role!");
				deactivated = false;
				initialStateDeactivated = "false";
			}else{
				LogFactory.writeLogEntry(this.getClass(), "USER_DEACTIVATED for SYSTEM user is " + res);
				// Any value other than "TRUE", in any letter case, counts as active.
				deactivated = res.toUpperCase(Locale.ENGLISH).equals("TRUE");
				initialStateDeactivated = res;
				
				//Only when the mem-value does not exist, we can write the current state!
				HdbsllibMem mem = HdbsllibMem.getInstance();
				// The first state recorded in memory is never overwritten here, so a later restore
				// can return to the state found before any change.
				if( null == mem.read(INITIAL_STATE_SYSTEM_DEACTIVATED) ){
					//We have not read the initial state!
						mem.save(INITIAL_STATE_SYSTEM_DEACTIVATED, initialStateDeactivated);
				}
			}
		}
		
		return deactivated;
	}
	
	/**
	 * Reads the stored initial state, not the live one. Returns false when nothing was stored.
	 */
	public static boolean wasInitialStateDeactivated(){
		HdbsllibMem mem = HdbsllibMem.getInstance();
		String state = mem.read(INITIAL_STATE_SYSTEM_DEACTIVATED);
		if( null == state ){
			return false;
		}
		return state.toUpperCase(Locale.ENGLISH).equals("TRUE");
	}
	
	/**
	 * Reset the initial state of the system user in the memory<br>
	 */
	public void resetInitialState() {
		// initialStateDeactivated is not cleared here, so within this object's lifetime
		// isSystemUserDeactivated will not query or store again.
		HdbsllibMem mem = HdbsllibMem.getInstance();
		mem.delete(INITIAL_STATE_SYSTEM_DEACTIVATED);
		
	}
}
