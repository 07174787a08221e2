package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.user.name.UserName;
import com.sap.hdb.sl.lib.user.password.Password;

/**
 * This is the most abstract representation of a user, without specification if it is a System- or Database user.
 * 
 * Every user has a Name and a Password
 *
 */
public interface User {
	/**
	 * Every user kind exposes both name and password. OperatingSystemUser returns a placeholder
	 * password instead of null.
	 */
	public UserName getName();
	public Password getPassword();
}
