/*
 * Base for commands that run other commands in sequence, using one shared parameter map and one
 * shared result writer. For each name, it stores the name under HDB_CMD_CLAZZ_NAME in the shared
 * map and lets CmdClazzFactory create the instance. The new command is then configured with the
 * same map and writer and executed. Nested batch commands receive the same resultKeeper, so they
 * can exchange values through BatchExecutionResult. setArguments must run before any
 * executeCmdClazz call, because the map is used directly.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.logging.LogFactory;

public abstract class BatchExecutionBase implements CmdClazz {

	protected CmdClazzParameterMap	parameters	= null;
	protected ResultFileWriter		writer		= null;
	protected BatchExecutionResult	resultKeeper;

	protected void executeCmdClazzes(CmdClazzNameIF[] cmdClazzNames) {
		// Names run in array order, and an exception from one command stops the rest.
		for (CmdClazzNameIF clazzName : cmdClazzNames) {
			this.executeCmdClazz(clazzName);
		}
	}

	protected void executeCmdClazz(CmdClazzNameIF cmdClazzName) {
		CmdClazzParameterName parameterName = CmdClazzParameterName.HDB_CMD_CLAZZ_NAME;
		String parameterValue = cmdClazzName.getClazzName();
		LogFactory.writeLogEntry(this.getClass(),
		        "------------------------------------------------------------------------");
		LogFactory.writeLogEntry(this.getClass(), "Next clazz for BatchExecution is: " + parameterValue);
		CmdClazzParameter parameter = new CmdClazzParameterImpl(parameterValue);
		parameter.setCmdClazzParameterName(parameterName);
		// This overwrites any earlier name in the shared map, which the factory reads to choose
		// the class. After a batch the map holds the last name that ran.
		this.parameters.put(parameterName, parameter);
		CmdClazzFactory cmdClazzFactory = new CmdClazzFactory(this.parameters);
		CmdClazz cmdClazz = cmdClazzFactory.getInstanceOfClazz();
		// Every command receives the same map, which already holds entries set by earlier
		// commands, including the class name.
		cmdClazz.setArguments(this.parameters);
		cmdClazz.setResultFileWriter(this.writer);
		// Only nested batch commands share this keeper; other commands have no access to it.
		if (cmdClazz instanceof BatchExecutionBase) {
			((BatchExecutionBase)cmdClazz).resultKeeper = this.resultKeeper;
		}
		LogFactory.writeLogEntry(this.getClass(), "Execute HdbCmdClazz: " + cmdClazz.getClass());
		cmdClazz.execute();
		LogFactory.writeLogEntry(this.getClass(), "Execution of HdbCmdClazz: " + cmdClazz.getClass() + " was successful.");
		LogFactory
		        .writeLogEntry(this.getClass(), "------------------------------------------------------------------------");
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.writer = writer;
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.parameters = parameters;
	}

}
