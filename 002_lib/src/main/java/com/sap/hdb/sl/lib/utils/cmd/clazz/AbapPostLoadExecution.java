/*
 * Runs a fixed sequence of post-load command classes for an ABAP database, then writes "true" to
 * the result writer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class AbapPostLoadExecution extends BatchExecutionBase {

	protected AbapPostLoadExecution() {
	}

	@Override
	public void execute() {
		executeCmdClazzes(new CmdClazzNameIF[] {
			CmdClazzName.ADD_SQL_PRIVILEGES_TO_DBACOCKPIT_ROLE,
			CmdClazzName.CREATE_ABAP_ROLES,
			CmdClazzName.ADD_SQL_PRIVILEGES_TO_ABAP_ROLES,
			CmdClazzName.RECLAIM_LOG,
			CmdClazzName.ADD_AFL_ROLES_TO_USER,
			CmdClazzName.CREATE_LCAALERTS_SCHEMA,
			CmdClazzName.RESTORE_DATABASE_SETTINGS	
		});
		// Reached only after executeCmdClazzes returns.
		writer.append("true");
	}
}
