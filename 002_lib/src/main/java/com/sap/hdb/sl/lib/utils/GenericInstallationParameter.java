package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariable;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableList;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableName;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariableValue;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzNameIF;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a generic installation parameter.<br>
 * NOTE: This parameter is only for internal use.<br>
 * It will be added by the GenericInstallationParameter.getParameters() method.
 */
public class GenericInstallationParameter implements InstallationParameter, CmdClazzParameter {

	private CmdClazzParameterNameIF name = null;
	private String value = null;
	private HdbInstOption hdbInstOption = null;
	private String option = null;

	/**
	 * Create a generic installation parameter
	 * @param option A parameter option
	 * @param value A parameter value
	 */
	public GenericInstallationParameter(String option, String value) {
		this.value = value;
		// All generic parameters share the single GENERIC_OPTION constant. The option text is kept
		// per instance and only pushed into the enum by getHdbInstOption().
		hdbInstOption = HdbInstOption.GENERIC_OPTION;
		this.option = option;
	}

	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		if (null == name) {
			// The name is null until setCmdClazzParameterName() is called. This getter throws
			// instead of returning null.
			throw new HdbException("Generic Installation Parameter does not have a CmdClazzParameterName");
		}
		return name;
	}

	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public HdbInstOption getHdbInstOption() {
		// This overwrites the shared enum's text. Use the returned option before another generic
		// parameter calls this method.
		hdbInstOption.set(option);
		return hdbInstOption;
	}

	/**
	 * Find all environment variables of format HDB_INSTALLATION_PARAMETER_*
	 * @param envVarList Inject the HdbEnvironmentVariableList object to list all environment variables.
	 * @param osToolbox Given OS toolbox to pre process generic option
	 * @param currentCmdClazzname Current cmd class name to find binded option
	 * @return List of generic options, which will be added
	 * to {@code HdbInst}
	 * @throws HdbException Option violates defined format
	 */
	public static List<InstallationParameter> getParameters(HdbEnvironmentVariableList envVarList, OsToolBox osToolbox, CmdClazzNameIF currentCmdClazzname) {
		List<InstallationParameter> list = new ArrayList<>();

		for (HdbEnvironmentVariable var : envVarList) {
			HdbEnvironmentVariableName varName = var.getName();

			// A variable is accepted if it is named exactly HDB_INSTALLATION_PARAMETER. It is also
			// accepted if it starts with that name and ends with the current command class name.
			// All other variables are skipped.
			if (!varName.equals(HdbEnvironmentVariableName.EnvironmentVariableName.HDB_INSTALLATION_PARAMETER) && !(varName.startsWith(HdbEnvironmentVariableName.EnvironmentVariableName.HDB_INSTALLATION_PARAMETER) && varName.endsWithClazzName(currentCmdClazzname))) {
				continue;
			}

			HdbEnvironmentVariableValue varValue = var.getValue();
			// One variable can yield several pairs. Index 0 is the option text and index 1 is its
			// value.
			List<String[]> optionValues = varValue.split(osToolbox);
			for (String[] optionValue : optionValues) {
				GenericInstallationParameter newParameter = new GenericInstallationParameter(optionValue[0], optionValue[1]);
				list.add(newParameter);
			}
		}

		return list;
	}
}
