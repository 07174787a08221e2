/*
 * Checks whether an instance of a given type exists for a SID and writes "true" or "false".
 * setArguments reads the instance-tool executable, the SID and the type from the parameter map. On
 * each call, execute wraps that executable in a new SystemInformation and asks it about that type
 * and SID.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.Instance;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.utils.HdbInstExecutable;
import com.sap.hdb.sl.lib.utils.SystemInformation;

public class DoesInstanceExist implements CmdClazz {

	private ResultFileWriter resultWriter = null;
	private HdbInstExecutable hdbInstExe = null;
	private Sid sid = null;
	private Instance.Type instanceType = null;

	protected DoesInstanceExist() {
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		hdbInstExe = (HdbInstExecutable) parameters.get(CmdClazzParameterName.HDBINSTEXE);
		sid = (Sid) parameters.get(CmdClazzParameterName.DATABASE_SID);
		CmdClazzParameter type = parameters.get(CmdClazzParameterName.INSTANCE_TYPE);
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for any string that
		// is not exactly an Instance.Type constant name.
		instanceType = Instance.Type.valueOf(type.getValue());
	}

	@Override
	public void execute() {
		SystemInformation info = new SystemInformation(hdbInstExe);

		boolean exists = false;
		if(info.doesInstanceExist(instanceType, sid)) {
			exists = true;
		}
		
		resultWriter.append(String.valueOf(exists));
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}
}
