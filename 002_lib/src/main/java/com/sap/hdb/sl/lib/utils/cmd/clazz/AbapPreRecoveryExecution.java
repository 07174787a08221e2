/*
 * Before an ABAP recovery, runs only the ENABLE_DISTRIBUTION command class through
 * executeCmdClazz, with nothing else around it.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class AbapPreRecoveryExecution extends BatchExecutionBase {

	public static String PARAMETER_FILE_NAME = "HdbLoadParameterValues.txt";
	
	protected AbapPreRecoveryExecution() {
	}

	@Override
	public void execute() {
		executeCmdClazz(CmdClazzName.ENABLE_DISTRIBUTION);
	}
}
