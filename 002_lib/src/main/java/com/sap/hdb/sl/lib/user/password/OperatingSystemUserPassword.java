/*
 * Operating system user password, reported to the installer as HdbInstOption.PASSWORD and passed
 * on as a command parameter. Its value is the string returned by get, which comes from
 * PasswordImpl.
 */
package com.sap.hdb.sl.lib.user.password;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Operating System user password.
 */
public class OperatingSystemUserPassword extends PasswordImpl implements InstallationParameter,
        CmdClazzParameter
{

    private CmdClazzParameterNameIF name = null;

    /**
     * Protected, so only this package and subclasses can create instances.
     */
    protected OperatingSystemUserPassword(String password) {
        super(password);
    }

    @Override
    public HdbInstOption getHdbInstOption() {
        return HdbInstOption.PASSWORD;
    }

    @Override
    public String getValue() {
        return get();
    }

    @Override
    public CmdClazzParameterNameIF getCmdClazzParameterName() {
        return name;
    }

    @Override
    public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
        this.name = name;
    }
}
