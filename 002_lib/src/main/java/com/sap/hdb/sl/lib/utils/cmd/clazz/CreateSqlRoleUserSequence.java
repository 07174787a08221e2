/*
 * Runs a fixed batch of commands: it creates the role, the SQL user and the AFL roles for that
 * user. For roles other than DBA_COCKPIT it also creates a table redistribution role and the user
 * sequence. It then reports "true" to the writer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;

public class CreateSqlRoleUserSequence extends BatchExecutionBase {

    protected CreateSqlRoleUserSequence() {
    }

    @Override
    public void execute() {

        boolean ddlog_seq = true;

        final String[] options = this.parameters.getOptions();

        // An option DDLOG_SEQ=false or DDLOG_SEQ=no skips the sequence, with the value matched
        // case-insensitively. Any other value leaves it enabled, and once disabled no later option
        // re-enables it.
        if (null != options && options.length > 0) {
            for (final String option : options) {
                if (option.startsWith("DDLOG_SEQ=")) {
                    String found = option.substring(option.indexOf("=") + 1);
                    if (found.equalsIgnoreCase("false") || found.equalsIgnoreCase("no")) {
                        ddlog_seq = false;
                        LogFactory.writeLogEntry(getClass(), "Skip creation of sequence DDLOG_SEQ. Found option "
                                + option);
                    }
                }
            }
        }

        // The role is built here only to read its name for the DBA_COCKPIT check below.
        final DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(this.parameters);

        this.executeCmdClazz(CmdClazzName.CREATE_ROLE);
        this.executeCmdClazz(CmdClazzName.CREATE_DATABASE_SQL_USER);
        this.executeCmdClazz(CmdClazzName.ADD_AFL_ROLES_TO_USER);

        // The table redistribution grant and the sequence both act on the SQL user, so they run
        // after it has been created.
        if (DatabaseUserRoleName.Role.DBA_COCKPIT != role.getName().getRole()) {
            this.executeCmdClazz(CmdClazzName.CREATE_TABLE_REDISTRIBUTION_ROLE);
            if (ddlog_seq) {
                this.executeCmdClazz(CmdClazzName.CREATE_SEQUENCE);
            }
        }

        this.writer.append("true");
    }

}
