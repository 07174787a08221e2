/*
 * Reports every system found through an installer executable as delimited text, one line per
 * instance. setArguments takes the executable and the delimiter. execute asks SystemInformation
 * for the instance groups and, for each group, walks all instance types in enum order, writing a
 * line only for the types that group contains. Only HDB instances carry a host name and version;
 * every other type gets a single space in those two columns.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.InstallationPath;
import com.sap.hdb.sl.lib.instance.Instance;
import com.sap.hdb.sl.lib.instance.InstanceGroup;
import com.sap.hdb.sl.lib.instance.InstanceNumber;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.utils.HdbInstExecutable;
import com.sap.hdb.sl.lib.utils.SystemInformation;

import java.util.List;

public class GetSystems implements CmdClazz {
	private HdbInstExecutable hdbInstExecutable = null;
	private String delim = null;
	private ResultFileWriter resultFile = null;

	protected GetSystems() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.HDBINSTEXE);
		// The delimiter is read only after the executable check passes; any other parameter type
		// ends in an HdbException naming the required class.
		if (parameter instanceof HdbInstExecutable) {
			this.hdbInstExecutable = ((HdbInstExecutable) parameter);
			parameter = parameters.get(CmdClazzParameterName.DELIM);
			this.delim = parameter.getValue();
		} else {
			throw new HdbException(
					CmdClazzParameterName.HDBINSTEXE.toString() + 
					" must be instance of " + 
					HdbInstExecutable.class.getName());
		}
	}

	@Override
	public void execute() {
		SystemInformation systemInformation = new SystemInformation(this.hdbInstExecutable);
		List<InstanceGroup> instances = systemInformation.getInstanceGroups();

		for (InstanceGroup instanceGroup : instances) {
			Sid sid = instanceGroup.getSid();
			InstallationPath path = instanceGroup.getInstallationPath();
			InstanceGroup.Description description = instanceGroup.getDescription();

			for (Instance.Type type : Instance.Type.values()) {
				String version = null;
				String host = null;
				if (instanceGroup.containsInstance(type)) {
					Instance instance = instanceGroup.getInstance(type);
					InstanceNumber number = instance.getNumber();
					switch (type) {
					case HDB:
						version = instance.getVersion().get();
						host = instance.getHostname().get();
						break;
					default:
						version = " ";
						host = " ";
					}
					// SID		Instance Type	Number	Installation Path						Description		IP Address / Host Name		Version
					// --------	-------------	------	------------------------------------	--------------	--------------------------	--------
					this.resultFile.append(sid + this.delim + instance.getType() + this.delim + number + this.delim + path + this.delim + description + this.delim + host + this.delim + version);
				}
			}
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFile = writer;
	}
}
