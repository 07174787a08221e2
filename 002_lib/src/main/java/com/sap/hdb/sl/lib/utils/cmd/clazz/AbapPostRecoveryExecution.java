/*
 * Passes log reclaim and database-settings restore, in that array order, to executeCmdClazzes
 * after a recovery.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class AbapPostRecoveryExecution extends BatchExecutionBase {

	protected AbapPostRecoveryExecution() {
	}

	@Override
	public void execute() {
		executeCmdClazzes(new CmdClazzNameIF[] {
				CmdClazzName.RECLAIM_LOG,
				CmdClazzName.RESTORE_DATABASE_SETTINGS  
			});
	}
}
