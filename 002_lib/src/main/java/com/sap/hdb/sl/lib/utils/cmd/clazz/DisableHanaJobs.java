/*
 * Runs a fixed list of other commands through the inherited executeCmdClazzes. The list is chosen
 * by the ADD_OPTIONS value "disable" or "enable", compared case-insensitively, and "true" is
 * written afterwards.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class DisableHanaJobs extends BatchExecutionBase {

	private String option = null;

	protected DisableHanaJobs() {
	}

	@Override
	public void execute() {

		// option keeps its earlier value when ADD_OPTIONS is absent. If it was never set, neither
		// list runs, but "true" is still written.
		if (this.parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {
			this.option = this.parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
		}

		if ("disable".equalsIgnoreCase(this.option)) {
			disableJobs();
		} else if ("enable".equalsIgnoreCase(this.option)) {
			enableJobs();
		}
		
		this.writer.append("true");
	}

	private void enableJobs() {
		executeCmdClazzes(new CmdClazzNameIF[] { CmdClazzName.ENABLE_TABLE_CONSISTENCY_CHECKS, CmdClazzName.DISABLE_DATA_STATISTICS_ADVISER_CACHE });
	}

	private void disableJobs() {
		executeCmdClazzes(new CmdClazzNameIF[] { CmdClazzName.DISABLE_TABLE_CONSISTENCY_CHECKS, CmdClazzName.DISABLE_DATA_STATISTICS_ADVISER_CACHE });
	}

}
