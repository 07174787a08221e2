/*
 * Common type for database users; it adds nothing to User.
 */
package com.sap.hdb.sl.lib.user;

public interface DatabaseUser extends User {

}
