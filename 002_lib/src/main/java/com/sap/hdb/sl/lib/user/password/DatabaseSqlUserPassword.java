/*
 * Password of a database SQL user. Its checks come either from the fixed local rules below or,
 * through the parameter-map constructor, from the database password policy built in HdbPassword.
 * getValue returns the same string as get, so the password is the value this command parameter
 * carries.
 */
package com.sap.hdb.sl.lib.user.password;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Database SQL user password.
 * 
 * 
 */
public class DatabaseSqlUserPassword extends HdbPassword implements CmdClazzParameter
{

    private CmdClazzParameterNameIF name = null;

    protected DatabaseSqlUserPassword(String password) {
        super(password);
    }

    public DatabaseSqlUserPassword(CmdClazzParameterMap parameters) {
        super(parameters, CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD);
    }

    /**
     * Runs from the HdbPassword constructors after the base not-null and no-blank rules, and
     * addRule skips those two when they are added again.
     */
    @Override
    protected void createDefaultPasswordCheck() {

        passwordCheck.addRule(PasswordCheck.Rule.IS_NOT_NULL_OR_EMPTY);
        passwordCheck.addRule(PasswordCheck.Rule.CONTAINS_NO_BLANKS);
        passwordCheck.addRule(PasswordCheck.Rule.HAS_UPPER_CHARACTERS);
        passwordCheck.addRule(PasswordCheck.Rule.HAS_NUMBER);
        PasswordCheck.Rule length = PasswordCheck.Rule.HAS_MINIMUM_LENGTH;
        // Rule constants are enum singletons, so this sets length 8 for every PasswordCheck
        // holding HAS_MINIMUM_LENGTH. It must come before addRule, because addRule copies the
        // description at the moment the rule is added.
        length.set(String.valueOf(8));
        passwordCheck.addRule(length);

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

    @Override
    public boolean isValid() {

        return passwordCheck.isValid(password);

    }

    @Override
    public String toString() {
        return password;
    }

}
