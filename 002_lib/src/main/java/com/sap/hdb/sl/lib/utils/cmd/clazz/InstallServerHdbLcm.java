/*
 * Installs a database server through HdbLcm, following the same steps as InstallServer. execute
 * builds a fresh HdbLcm from the stored map, adds the required and then the optional named
 * parameters, appends generic ones from HDB_INSTALLATION_PARAMETER filed under
 * INSTALL_SERVER_HDBLCM, and calls installServer. Unlike InstallServer, it also requires
 * SAPADM_PASSWORD and INSTALLATION_COMPONENTS and accepts COMPONENT_ROOT. Environment variables
 * and the toolbox are taken when the object is created, and nothing is written to a result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentFactory;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableList;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableName;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;
import com.sap.hdb.sl.lib.utils.GenericInstallationParameter;
import com.sap.hdb.sl.lib.utils.HdbLcm;
import com.sap.hdb.sl.lib.utils.HdbLcmFactory;
import com.sap.hdb.sl.lib.utils.InstallationParameter;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InstallServerHdbLcm implements CmdClazz {

	private CmdClazzParameterMap parameters = null;
	private HdbEnvironmentVariableList envVarList = null;
	private OsToolBox osToolBox = OsToolboxFactory.getToolbox();

	protected InstallServerHdbLcm() {
		envVarList = HdbEnvironmentFactory.getHdbVariables();
	}

	public void execute() {
		HdbLcm hdbLcm = HdbLcmFactory.getHdbLcm(parameters);

		addMandatoryParameters(hdbLcm);
		addOptionalParameters(hdbLcm);

		if (envVarList.contains(HdbEnvironmentVariableName.EnvironmentVariableName.HDB_INSTALLATION_PARAMETER)) {
			List<InstallationParameter> additionalInstallParameters = GenericInstallationParameter.getParameters(
					envVarList, OsToolboxFactory.getToolbox(), CmdClazzName.INSTALL_SERVER_HDBLCM);
			hdbLcm.addInstallationParameters(additionalInstallParameters);
		}

		hdbLcm.installServer();
	}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.parameters = parameters;
	}

	public void setResultFileWriter(ResultFileWriter writer) {
	}

	private void addOptionalParameters(HdbLcm hdbLcm) {
		// Iteration follows the enum's declaration order, so the insertion order here has no
		// effect on the order in which parameters reach hdbLcm.
		Set<CmdClazzParameterName> names = EnumSet.noneOf(CmdClazzParameterName.class);
		names.add(CmdClazzParameterName.DATABASE_HOSTNAME);
		// Optional, so an install without a component root simply leaves it out.
		names.add(CmdClazzParameterName.COMPONENT_ROOT);

		// On Unix this adds the sidadm ID, home and login shell plus SAPSYS_ID; other platforms
		// get the Windows drive and domain instead.
		if (osToolBox.onUnix()) {
			names.add(CmdClazzParameterName.SIDADM_ID);
			names.add(CmdClazzParameterName.SIDADM_HOME);
			names.add(CmdClazzParameterName.SIDADM_LOGIN_SHELL);
			names.add(CmdClazzParameterName.SAPSYS_ID);
		} else { // Windows
			names.add(CmdClazzParameterName.WINDOWS_INSTALLATION_DRIVE);
			names.add(CmdClazzParameterName.WINDOWS_DOMAIN);
		}

		Iterator<CmdClazzParameterName> iterator = names.iterator();
		while (iterator.hasNext()) {
			CmdClazzParameterNameIF name = iterator.next();
			// Absent optional names are skipped without any message.
			if (parameters.containsKey(name)) {
				CmdClazzParameter parameter = parameters.get(name);
				addInstallationParameter(parameter, hdbLcm);
			}
		}
	}

	/**
	 * Every name here, plus SAPMNT_DIRECTORY on Unix, is looked up without a presence check and
	 * must map to an InstallationParameter.
	 */
	private void addMandatoryParameters(HdbLcm hdbLcm) {
		Set<CmdClazzParameterName> names = EnumSet.noneOf(CmdClazzParameterName.class);
		names.add(CmdClazzParameterName.DATABASE_SID);
		names.add(CmdClazzParameterName.INSTANCE_NUMBER);
		names.add(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD);
		names.add(CmdClazzParameterName.SIDADM_PASSWORD);
		names.add(CmdClazzParameterName.SAPADM_PASSWORD);
		names.add(CmdClazzParameterName.INSTALLATION_COMPONENTS);

		if (osToolBox.onUnix()) {
			names.add(CmdClazzParameterName.SAPMNT_DIRECTORY);
		}

		Iterator<CmdClazzParameterName> iterator = names.iterator();
		while (iterator.hasNext()) {
			CmdClazzParameterNameIF name = iterator.next();
			CmdClazzParameter parameter = parameters.get(name);
			addInstallationParameter(parameter, hdbLcm);
		}
	}

	/**
	 * A value of any other type raises HdbException naming the parameter, which aborts execute
	 * before installServer runs.
	 */
	private void addInstallationParameter(CmdClazzParameter parameter,
			HdbLcm hdbLcm) {

		if (parameter instanceof InstallationParameter) {
			hdbLcm.addInstallationParameter((InstallationParameter) parameter);
		} else {
			throw new HdbException(parameter.getCmdClazzParameterName()
					+ " must be instance of " + InstallationParameter.class);
		}
	}
}
