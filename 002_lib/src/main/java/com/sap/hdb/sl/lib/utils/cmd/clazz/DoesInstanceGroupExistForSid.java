/*
 * Writes "true" or "false" for whether an instance group exists for the configured SID. The
 * SystemInformation used for the lookup is either injected through execute(SystemInformation) or
 * created from the instance-tool executable on the first execute. Either way it is kept for later
 * calls. setArguments and setResultFileWriter must run before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.utils.HdbInstExecutable;
import com.sap.hdb.sl.lib.utils.SystemInformation;

/**
 * Checks, if an instance group exists for a certain SID and writes the result.
 */
public class DoesInstanceGroupExistForSid implements CmdClazz {

	private SystemInformation systemInfo = null;
	private Sid sid = null;
	private HdbInstExecutable hdbinstExe = null;
	private ResultFileWriter resultFileWriter = null;

	protected DoesInstanceGroupExistForSid() {
	}

	/**
	 * Do the operation.
	 * 
	 * @see CmdClazz#execute()
	 */
	@Override
	public void execute() {
		if(null == this.systemInfo) {
			this.systemInfo = new SystemInformation(hdbinstExe);
		}
		boolean result = systemInfo.doesInstanceGroupExist(sid);

		this.resultFileWriter.append(String.valueOf(result));
	}

	/**
	 * @see CmdClazz#setArguments(CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.hdbinstExe = (HdbInstExecutable) parameters.get(CmdClazzParameterName.HDBINSTEXE);
		sid = (Sid) parameters.get(CmdClazzParameterName.DATABASE_SID);
	}

	/**
	 * @see CmdClazz#setResultFileWriter(ResultFileWriter)
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}
	
	
	/**
	 * Replaces any stored SystemInformation with the given one and then runs the normal check, so
	 * the lazy creation in execute is skipped.
	 */
	public void execute(SystemInformation systemInfo) {
		this.systemInfo = systemInfo;
		execute();
	}
}
