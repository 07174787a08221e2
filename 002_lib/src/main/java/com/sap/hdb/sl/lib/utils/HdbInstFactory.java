package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;

/**
 * A factory to hide all creation logic for HdbInst
 */
public class HdbInstFactory {

	/**
	 * @param hdbInst A (valid) hdbinst file
	 * @return HdbInstExecutable (without validating correctness)
	 */
	public static HdbInstExecutable getHdbInstExecutable(File hdbInst) {
		// No check is done here, so a later run may fail on a wrong path.
		return new HdbInstExecutable(hdbInst);
	}

	/**
	 * @param hdbInst A hdbinst (absolute) file path
	 * @return HdbInstExecutable(without validating correctness)
	 */
	public static HdbInstExecutable getHdbInstExecutable(String hdbInst) {
		return new HdbInstExecutable(new File(hdbInst));
	}

	/**
	 * @param hdbInstExe Path to HdbInstExecutable
	 * @return HdbInst for the given executable
	 */
	public static HdbInst getHdbInst(HdbInstExecutable hdbInstExe) {
		return new HdbInst(hdbInstExe);
	}

	/**
	 * @param hdbInst Path to HdbInstExecutable
	 * @return HdbInst for the given executable
	 * @throws HdbException hdbinst file does not fulfill requirements
	 */
	public static HdbInst getHdbInst(File hdbInst) {
		// Only this overload validates the file before creating an HdbInst.
		HdbInstExecutable exe = new HdbInstExecutable(hdbInst);
		if (exe.isHdbInst()) {
			return new HdbInst(exe);
		} else {
			throw new HdbException(exe + " must point to a valid hdbinst executable!");
		}
	}

	/**
	 * Creates a {@code HdbInst} from the hdbinst executable stored in the given parameters.
	 * @param parameters Parameters containing the hdbinst executable
	 * @return a HdbInst object for the given executable
	 * @throws HdbException The parameter is not a {@code HdbInstExecutable}
	 */
	public static HdbInst getHdbInst(CmdClazzParameterMap parameters) {
		// The HDBINSTEXE entry must be an HdbInstExecutable. Any other type is rejected with its
		// class in the message.
		CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.HDBINSTEXE);
		HdbInstExecutable hdbInstExe = null;
		if(parameter instanceof HdbInstExecutable){
			hdbInstExe = (HdbInstExecutable)parameter;
		}else{
			throw new HdbException((parameter == null ? "Missing " + CmdClazzParameterName.HDBINSTEXE + " parameter;" : parameter.getClass()) + " Class must be instance of " + HdbInstExecutable.class);
		}
		// This goes through the non-validating overload, so the file itself is not checked here.
		return getHdbInst(hdbInstExe);

	}
}
