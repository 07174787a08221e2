package com.sap.hdb.sl.lib.user.name;

/**
 * Interface for user names.
 * 
 * 
 */
public interface UserName
{

    /**
     * Get the user name.
     * 
     * @return User name
     */
    public String get();

}
