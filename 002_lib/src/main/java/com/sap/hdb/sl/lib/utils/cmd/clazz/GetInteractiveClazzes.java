/*
 * Prints the name of each command class that supports interactive stdin, except this one, as
 * HDB_CMD_CLAZZ_NAME=name lines to stdout and to the result writer, then ends stdout with a blank
 * line.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class GetInteractiveClazzes implements CmdClazz {

	private ResultFileWriter resultFileWriter;
	
	protected GetInteractiveClazzes() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		// no arguments
	}

	@Override
	public void execute() {
		CmdClazzNameIF[] clazzes = CmdClazzName.values();
		
		for (CmdClazzNameIF clazz : clazzes) {
			// Excludes itself, so the list names only other command classes.
			if (clazz.doesSupportInteractiveStdin() && !clazz.equals(CmdClazzName.GET_INTERACTIVE_CLAZZES)) {
				String clazzString = CmdClazzParameterName.HDB_CMD_CLAZZ_NAME.toString() + "=" + clazz.toString();
				System.out.println(clazzString);
				resultFileWriter.append(clazzString);
			}
		}
		// The trailing blank line goes only to stdout, not to the result file.
		System.out.println("");
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}

}
