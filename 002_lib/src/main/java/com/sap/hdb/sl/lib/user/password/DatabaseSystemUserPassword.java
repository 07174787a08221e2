/*
 * Password of the database SYSTEM user, reported to the installer as
 * HdbInstOption.SYSTEM_USER_PASSWORD and passed on as a command parameter. Its local check
 * requires only a non-empty password without blanks. The parameter-map constructor and
 * isValid(parameters) use the database policy from HdbPassword instead.
 */
package com.sap.hdb.sl.lib.user.password;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Used to handle SYSTEM user passwords.
 * 
 */
public class DatabaseSystemUserPassword extends HdbPassword implements InstallationParameter, CmdClazzParameter
{

    private CmdClazzParameterNameIF name = null;

    /**
     * Builds only the local rules and never contacts the database.
     */
    protected DatabaseSystemUserPassword(String password) {
        super(password);
    }

    public DatabaseSystemUserPassword(CmdClazzParameterMap parameters) {
        super(parameters, CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD);
    }

    @Override
    protected void createDefaultPasswordCheck() {

        passwordCheck.addRule(PasswordCheck.Rule.IS_NOT_NULL_OR_EMPTY);
        passwordCheck.addRule(PasswordCheck.Rule.CONTAINS_NO_BLANKS);
    }

    @Override
    public HdbInstOption getHdbInstOption() {
        return HdbInstOption.SYSTEM_USER_PASSWORD;
    }

    @Override
    public String getValue() {
        return get();
    }

    @Override
    public boolean isValid() {

        return passwordCheck.isValid(password);

    }


    /**
     * The database policy is read and checked first, so that read happens even for "manager". That
     * exact, case-sensitive value is accepted whatever the policy says.
     */
    @Override
    public boolean isValid(CmdClazzParameterMap parameters) {

        return super.isValid(parameters) || ("manager".equals(this.password));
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
