package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.DatabaseReorgCheckType;

/**
 * Runs the generic reorganization check with the PRE check type.
 */
public class PerformDatabaseReorgPreCheck extends BatchExecutionBase {

	/**
	 * Use the factory to get the instance.
	 */
	protected PerformDatabaseReorgPreCheck() {
		// Get the instance from the factory.
	}

	@Override
	public void execute() {
		// Setting the type before delegating makes the delegated check run the pre-reorganization
		// procedure.
		this.parameters.put(CmdClazzParameterName.DATABASE_REORG_CHECK_TYPE, new DatabaseReorgCheckType(DatabaseReorgCheckType.CheckType.PRE.name()));
		executeCmdClazz(CmdClazzName.PERFORM_DATABASE_REORG_CHECK);
	}
}
