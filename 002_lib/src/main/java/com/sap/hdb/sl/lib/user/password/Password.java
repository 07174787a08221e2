package com.sap.hdb.sl.lib.user.password;

/**
 * Handles system user and database user passwords.
 */
public interface Password
{

    /**
     * Get password string value.
     * 
     * @return Password value
     */
    public String get();

    /**
     * Returns true if this password is valid.
     * 
     * @return <code>true</code>, if password is valid, <code>false</code> otherwise
     */
    public boolean isValid();

    /**
     * Returns a description about valid password characters.
     * 
     * @return Description about valid password characters
     */
    public String getRuleDescription();

}
