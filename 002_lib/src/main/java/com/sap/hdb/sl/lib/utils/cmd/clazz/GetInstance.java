/*
 * Writes one line describing the instance of a given type in the instance group of a SID: SID,
 * type, number, installation path, description, host and version joined by the given delimiter.
 * setArguments must run first to set the SID, type and delimiter. execute builds SystemInformation
 * from the hdbinst executable, while execute(SystemInformation) uses one supplied by the caller.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.InstallationPath;
import com.sap.hdb.sl.lib.instance.Instance;
import com.sap.hdb.sl.lib.instance.InstanceGroup;
import com.sap.hdb.sl.lib.instance.InstanceNumber;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.utils.HdbInstExecutable;
import com.sap.hdb.sl.lib.utils.SystemInformation;

public class GetInstance implements CmdClazz {

	private ResultFileWriter resultWriter = null;
	
	private HdbInstExecutable hdbInstExe = null;
	private Sid sid = null;
	private Instance.Type instanceType = null;
	private String delim = null;
	
	protected GetInstance() {
		// only created by factory
	}
	
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.hdbInstExe = (HdbInstExecutable) parameters.get(CmdClazzParameterName.HDBINSTEXE);
		this.sid = (Sid) parameters.get(CmdClazzParameterName.DATABASE_SID);
		CmdClazzParameter type = parameters.get(CmdClazzParameterName.INSTANCE_TYPE);
		// valueOf throws IllegalArgumentException unless the value matches an Instance.Type
		// constant name exactly.
		this.instanceType = Instance.Type.valueOf(type.getValue());

		CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.DELIM);
		this.delim = parameter.getValue();
	}

	@Override
	public void execute() {
		SystemInformation info = new SystemInformation(hdbInstExe);
		createInformation(info);
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		resultWriter = writer;
	}
	
	/**
	 * Skips building SystemInformation from the executable, but still needs setArguments for the
	 * SID, type and delimiter.
	 */
	public void execute(SystemInformation info) {
		createInformation(info);
	}

	private void createInformation(SystemInformation info) {
		InstanceGroup group = info.getInstanceGroup(sid);
		Instance instance = group.getInstance(instanceType);
		InstallationPath path = group.getInstallationPath();
		InstanceGroup.Description description = group.getDescription();
		
		String version = null;
		String host = null;
		InstanceNumber number = instance.getNumber();

		// Host and version are read only for HDB. Other types get a single space, so the line
		// keeps all seven fields.
		switch (instanceType) {
		case HDB:
			version = instance.getVersion().get();
			host = instance.getHostname().get();
			break;
		default:
			version = " ";
			host = " ";
			break;
		}
		// Each part is written through its toString, so the field text depends on those classes.
		resultWriter.append(sid + delim + instance.getType() + delim + number + delim + path + delim + description + delim + host + delim  + version);
	}

}
