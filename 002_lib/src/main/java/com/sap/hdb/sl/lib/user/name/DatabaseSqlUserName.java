package com.sap.hdb.sl.lib.user.name;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Name of Database SQL user. All SQL users may use this class when checking
 * e.g. String for validity, even if all SQL Users share a common interface -
 * <code>DatabaseSqlUser</code>.
 * 
 * 
 */
public class DatabaseSqlUserName implements UserName, CmdClazzParameter
{

    private CmdClazzParameterNameIF clazzParameterName = null;
    private String name = null;

    /**
     * Rejects the system user's name, compared case-insensitively, so a SQL user can never carry
     * it. Any other value, including null or an empty string, is stored as given.
     */
    public DatabaseSqlUserName(String userName) {

        DatabaseSystemUserName systemUser = new DatabaseSystemUserName();
        String systemUserName = systemUser.get();

        if (systemUserName.equalsIgnoreCase(userName)) {
            throw new HdbException("\'" + systemUserName + "\'" + " is not a valid user name!");
        }

        this.name = userName;
    }


    @Override
    public String get() {
        return name;
    }

    /**
     * getValue, get and toString all return the same stored name.
     */
    @Override
    public String getValue() {
        return name;
    }

    @Override
    public CmdClazzParameterNameIF getCmdClazzParameterName() {
        return clazzParameterName;
    }

    @Override
    public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
        this.clazzParameterName = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
