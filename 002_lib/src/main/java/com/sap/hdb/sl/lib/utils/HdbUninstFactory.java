package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;

public class HdbUninstFactory {
	
	/**
	 * No check is made here; the file may not exist or may be another program.
	 */
	public static HdbUninstExecutable getHdbUninstExecutable(File hdbUninst) {
		return new HdbUninstExecutable(hdbUninst);
	}
	
	public static HdbUninstExecutable getHdbUninstExecutable(String hdbUninst) {
		return new HdbUninstExecutable(new File(hdbUninst));
	}

	/**
	 * This overload also skips the check; only getHdbUninst(File) calls isHdbUninst.
	 */
	public static HdbUninst getHdbUninst(HdbUninstExecutable hdbUninstExe) {
		return new HdbUninst(hdbUninstExe);
	}

	/**
	 * @throws NullPointerException
	 *             if parameter is <code>null</code>
	 * @throws HdbException
	 *             if parameter does not point to a valid hdbuninst executable
	 * 
	 */
	public static HdbUninst getHdbUninst(File hdbUninst) {
		HdbUninstExecutable exe = new HdbUninstExecutable(hdbUninst);
		if (exe.isHdbUninst()) {
			return new HdbUninst(exe);
		} else {
			throw new HdbException(exe + " must point to a valid hdbuninst executable!");
		}
	}

	/**
	 * @throws NullPointerException
	 *             if parameter is <code>null</code>
	 * @throws HdbException
	 *             if parameter CmdClazzParameterName.HDBUNINSTEXE is not an
	 *             HdbUninstExecutable
	 * 
	 */
	public static HdbUninst getHdbUninst(CmdClazzParameterMap parameters) {
		/*
		 * Throws NullPointerException if parameters=null
		 */
		CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.HDBUNINSTEXE);

		HdbUninstExecutable hdbUninstExe = null;
		
		// An executable taken from the map goes through the unchecked overload, so isHdbUninst is
		// not called on this path. Any other parameter type ends in HdbException.
		if (parameter instanceof HdbUninstExecutable) {
			hdbUninstExe = (HdbUninstExecutable) parameter;
			return getHdbUninst(hdbUninstExe);
		} else {
			throw new HdbException(parameter.getClass() + " Class must be instance of "
					+ HdbUninstExecutable.class);
		}
	}

}
