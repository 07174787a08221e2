/*
 * Runs the reclaim-log step and then the restore-database-settings step, in that order, through
 * the inherited batch executor.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class JavaPostLoadExecution extends BatchExecutionBase {

    protected JavaPostLoadExecution() {
    }

    public void execute() {
        executeCmdClazzes(new CmdClazzNameIF[] {CmdClazzName.RECLAIM_LOG, CmdClazzName.RESTORE_DATABASE_SETTINGS});

    }
}
