/*
 * Represents an operating-system user by name and an optional password, behind the User interface.
 * The one-argument constructor passes a null password, and getPassword then hands back a
 * placeholder rather than null.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.name.UserName;
import com.sap.hdb.sl.lib.user.password.OperatingSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.Password;

public class OperatingSystemUser implements User {

	private OperatingSystemUserName name = null;
	
	private OperatingSystemUserPassword password = null;

	/**
	 * Protected, so outside this package only subclasses can call it; OperatingSystemUserFactory
	 * reaches it from the same package.
	 */
	protected OperatingSystemUser(OperatingSystemUserName name) {
		this(name, null);
	}
	
	protected OperatingSystemUser(OperatingSystemUserName name, OperatingSystemUserPassword password) {
		this.name = name;
		this.password = password;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.user.User#getName()
	 */
	public UserName getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.user.User#getPassword()
	 */
	public Password getPassword() {
		// While no password is set, each call builds a new placeholder whose isValid is false and
		// whose get returns an empty string; the placeholder is never stored in the field.
		if( password == null ){
			//We have no password set, so return a dummy.
			return new Password(){
				/* (non-Javadoc)
				 * @see com.sap.hdb.sl.lib.user.password.Password#isValid()
				 */
				public boolean isValid() {
					return false;
				}

				/* (non-Javadoc)
				 * @see com.sap.hdb.sl.lib.user.password.Password#getRuleDescription()
				 */
				public String getRuleDescription() {
					return "No rule set for operating system user";
				}

				/* (non-Javadoc)
				 * @see com.sap.hdb.sl.lib.user.password.Password#get()
				 */
				public String get() {
					return "";
				}
				
			};
			
		}else{
			return password;
		}
	}

}
