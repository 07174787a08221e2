/*
 * Wraps an operating system user name so it can serve both as a UserName and as a command
 * parameter. The stored string is what get, getValue and toString all return, and the parameter
 * name is kept separately through setCmdClazzParameterName.
 */
package com.sap.hdb.sl.lib.user.name;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Operating System user name.
 * 
 * 
 */
public class OperatingSystemUserName implements UserName, CmdClazzParameter
{

    private CmdClazzParameterNameIF clazzParameterName = null;
    private String name = null;

    /**
     * The name is stored exactly as given, with no check on its content.
     */
    public OperatingSystemUserName(String name) {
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
