/*
 * Asks SystemInformation, built from the hdbinst executable, for an instance number for use and
 * writes it as one result line. setArguments must run first, and it accepts only an
 * HdbInstExecutable parameter.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.InstanceNumber;
import com.sap.hdb.sl.lib.utils.HdbInstExecutable;
import com.sap.hdb.sl.lib.utils.SystemInformation;

public class GetNextFreeInstanceNumber implements CmdClazz {

	private HdbInstExecutable hdbInstExecutable = null;
	private ResultFileWriter resultFile = null;

	protected GetNextFreeInstanceNumber() {
		// only created by factory
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {

		CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.HDBINSTEXE);

		// The type check turns a wrong or missing parameter into an HdbException that names the
		// expected class, rather than a ClassCastException; null also fails instanceof.
		if (parameter instanceof HdbInstExecutable) {
			this.hdbInstExecutable = (HdbInstExecutable) parameter;
		} else {
			throw new HdbException(CmdClazzParameterName.HDBINSTEXE.toString() + " must be instance of "
					+ HdbInstExecutable.class.getName());
		}
	}

	@Override
	public void execute() {
		SystemInformation systemInformation = new SystemInformation(this.hdbInstExecutable);

		InstanceNumber freeNumber = systemInformation.getInstanceNumberForUse();

		// Writes the number's get() value, the only output of this command.
		resultFile.append(freeNumber.get());

	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFile = writer;
	}
}
