/*
 * Installs the database client by passing named command parameters to an HdbInst, then any generic
 * ones from the HDB_INSTALLATION_PARAMETER environment variable, and finally calling
 * installClient. setArguments only stores the parameter map. execute builds HdbInst and the OS
 * toolbox from their factories unless setHdbInst or setOsToolBox supplied them earlier.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentFactory;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableList;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableName;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;
import com.sap.hdb.sl.lib.utils.GenericInstallationParameter;
import com.sap.hdb.sl.lib.utils.HdbInst;
import com.sap.hdb.sl.lib.utils.HdbInstFactory;
import com.sap.hdb.sl.lib.utils.InstallationParameter;

import java.util.ArrayList;
import java.util.List;

public class InstallClient implements CmdClazz {

	private CmdClazzParameterMap parameters = null;
	private HdbInst hdbInst = null;
	private OsToolBox os = null;
	private HdbEnvironmentVariableList envVarList = null;

	protected InstallClient() {
		// Environment variables are read once, when the object is created, not at execute.
		envVarList = HdbEnvironmentFactory.getHdbVariables();
	}

	public void execute() {
		if(null == hdbInst){
			hdbInst = HdbInstFactory.getHdbInst(parameters);
		}
		if(null == os){
			os = OsToolboxFactory.getToolbox();
		}
		// Must come after the toolbox setup, because choosing the mandatory names asks os whether
		// it runs on Unix.
		addInstallationParameters();
		
		if(envVarList.contains(HdbEnvironmentVariableName.EnvironmentVariableName.HDB_INSTALLATION_PARAMETER)){
			List<InstallationParameter> additionalInstallParameters = GenericInstallationParameter.getParameters(
					envVarList, os, CmdClazzName.INSTALL_CLIENT);
			hdbInst.addInstallationParameters(additionalInstallParameters);
		}
		
		hdbInst.installClient();
	}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.parameters = parameters;
	}

	/**
	 * Writes nothing, so this command leaves no lines in a result file.
	 */
	public void setResultFileWriter(ResultFileWriter writer) {
	}

	/**
	 * Mandatory names are added before optional ones, so they reach hdbInst first.
	 */
	private void addInstallationParameters() {

		List<CmdClazzParameterName> mandatoryParameterNames = getMandatoryInstallationParameters();
		List<CmdClazzParameterName> optionalParameterNames = getOptionalInstallationParameters();

		addInstallationParameters(mandatoryParameterNames, false);
		addInstallationParameters(optionalParameterNames, true);
	}

	private List<CmdClazzParameterName> getOptionalInstallationParameters() {
		List<CmdClazzParameterName> optionalParameters = new ArrayList<CmdClazzParameterName>();
		optionalParameters.add(CmdClazzParameterName.DATABASE_HOSTNAME);
		return optionalParameters;
	}

	/**
	 * INSTALLATION_PATH is always required; SAP_SID is required only on Unix.
	 */
	private List<CmdClazzParameterName> getMandatoryInstallationParameters() {
		List<CmdClazzParameterName> mandatoryParameters = new ArrayList<CmdClazzParameterName>();
		mandatoryParameters.add(CmdClazzParameterName.INSTALLATION_PATH);
		if(os.onUnix()){
			mandatoryParameters.add(CmdClazzParameterName.SAP_SID);
		}
		return mandatoryParameters;
	}

	/**
	 * When ignoreNonExistingParameterNames is true, absent names are skipped. Otherwise every name
	 * is looked up, and any value that is not an InstallationParameter, null included, raises
	 * HdbException naming it.
	 */
	private void addInstallationParameters(
			List<CmdClazzParameterName> parameterNames,
			boolean ignoreNonExistingParameterNames) {

		for (CmdClazzParameterNameIF name : parameterNames) {
			if (ignoreNonExistingParameterNames && !parameters.containsKey(name)) {
				continue;
			}
			CmdClazzParameter parameter = parameters.get(name);
			if (parameter instanceof InstallationParameter) {
				hdbInst.addInstallationParameter((InstallationParameter) parameter);
			} else {
				throw new HdbException(name + " must be instance of "
						+ InstallationParameter.class);
			}
		}
	}

	/**
	 * Lets a caller supply the installer beforehand; execute then keeps it instead of asking
	 * HdbInstFactory.
	 */
	public void setHdbInst(HdbInst hdbInst) {
		this.hdbInst = hdbInst;
	}

	public void setOsToolBox(OsToolBox os) {
		this.os = os;
	}
	
}
