/*
 * Validates one password from the parameter map and writes "true", or "false" followed by the rule
 * description of the password that was checked. A first pass records which kinds of Password
 * parameters are present and throws an HdbException when there are none. A second pass checks
 * exactly one password by priority: an SQL user password first, then a system user password, then
 * any other password, but only when neither of the first two is present. setArguments must supply
 * the map before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.HdbPassword;
import com.sap.hdb.sl.lib.user.password.Password;

import java.util.Map;

public class IsValidPassword implements CmdClazz {

    private CmdClazzParameterMap parameters = null;
    private ResultFileWriter resultWriter = null;

    protected IsValidPassword() {
    }

    public void execute() {
        
        boolean systemUserPasswordSpecified = false;
        boolean sqlUserPasswordSpecified = false;
        boolean otherUserPasswordSpecified = false;
        
        // This pass only classifies the parameters; nothing is validated yet.
        for (Map.Entry<CmdClazzParameterNameIF, CmdClazzParameter> e : this.parameters.entrySet()) {
            CmdClazzParameter parameter = e.getValue();
            if (parameter instanceof Password) {
                Password password = (Password) parameter;
                if (password instanceof DatabaseSystemUserPassword) {
                    systemUserPasswordSpecified = true;
                } else if (password instanceof DatabaseSqlUserPassword) {
                    sqlUserPasswordSpecified = true;
                } else {
                    otherUserPasswordSpecified = true;
                }
            }
        }
        
        if (!(systemUserPasswordSpecified || sqlUserPasswordSpecified || otherUserPasswordSpecified)) {
            throw new HdbException("No CmdClazzParameter of type Password found in CmdClazzParameterMap!");
        }
                
        boolean valid = false;
        Password password = null;
        boolean passwordChecked = false;
        
        // Example: with both a system and an SQL user password in the map, only the SQL one is
        // checked and the system one is skipped.
        for (Map.Entry<CmdClazzParameterNameIF, CmdClazzParameter> e : this.parameters.entrySet()) {
            CmdClazzParameter parameter = e.getValue();
            // After one password has been checked, later entries are ignored, so password keeps
            // pointing at the checked one for the error message.
            if (parameter instanceof Password && !passwordChecked) {
                password = (Password) parameter;
                
                // The two database user kinds are validated through HdbPassword against the whole
                // parameter map, while other kinds use the isValid method without arguments.
                if (sqlUserPasswordSpecified && (password instanceof DatabaseSqlUserPassword)) {
                    // A specified SQL user password is checked instead of the SYSTEM user password.
                    valid = ((HdbPassword) password).isValid(this.parameters);
                    passwordChecked = true;
                } else if (systemUserPasswordSpecified && !sqlUserPasswordSpecified && (password instanceof DatabaseSystemUserPassword)) {
                    valid = ((HdbPassword) password).isValid(this.parameters);
                    passwordChecked = true;
                } else if (otherUserPasswordSpecified && !systemUserPasswordSpecified && !sqlUserPasswordSpecified) {
                    valid = password.isValid();
                    passwordChecked = true;                    
                }
            }
        }

        if (valid){
            this.resultWriter.append(String.valueOf(true));
        } else {
            this.resultWriter.append(String.valueOf(false));
            this.resultWriter.append("The password is invalid: " + password.getRuleDescription());
        }
        LogFactory.writeLogEntry(this.getClass(), "Password valid: " + valid);
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        this.parameters = parameters;
    }

    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }       
}
