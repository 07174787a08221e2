package com.sap.hdb.sl.lib.user.name;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Name of the database system (admin) user.
 * 
 * 
 */
public class DatabaseSystemUserName implements UserName, CmdClazzParameter
{

    /**
     * The admin user of an on-premise database. A cloud edition database (version 4 or newer)
     * needs DBADMIN, which is then given as DATABASE_SYSTEM_USER_NAME; see
     * DatabaseSystemUser.adminUserOK.
     */
    private static final String DEFAULT_NAME = "SYSTEM";

    private CmdClazzParameterNameIF clazzParameterName = null;
    private String name = null;

    public DatabaseSystemUserName() {
        this(DEFAULT_NAME);
    }

    /**
     * Stores the name without any check.
     */
    public DatabaseSystemUserName(String name) {
        this.name = name;
    }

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
    public String get() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
