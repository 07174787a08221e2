package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;

public class HdbLcmFactory {

	/**
	 * No check is made here; the file may not exist or may be another program.
	 */
	public static HdbLcmExecutable getHdbLcmExecutable(File hdbLcm) {
		return new HdbLcmExecutable(hdbLcm);
	}

	
	public static HdbLcmExecutable getHdbLcmExecutable(String hdbLcm) {
		return new HdbLcmExecutable(new File(hdbLcm));
	}
	
	
	/**
	 * This overload also skips the check; only getHdbLcm(File) calls isHdbLcm.
	 */
	public static HdbLcm getHdbLcm(HdbLcmExecutable hdbLcmExe) {
		return new HdbLcm(hdbLcmExe);
	}
	
	
	/**
	 * @throws NullPointerException if parameter is <code>null</code>
	 * @throws HdbException if parameter does not point to a valid hdblcm executable
	 * 
	 */
	public static HdbLcm getHdbLcm(File hdbLcm) {
		HdbLcmExecutable exe = new HdbLcmExecutable(hdbLcm);
		if(exe.isHdbLcm()) {
			return new HdbLcm(exe);
		} else {
			throw new HdbException(exe+" must point to a valid hdblcm executable!");
		}
	}
	
	
	/**
	 * @throws NullPointerException if parameter is <code>null</code>
	 * @throws HdbException if parameter CmdClazzParameterName.HDBLCMEXE is not an HdbLcmExecutable
	 * 
	 */
	public static HdbLcm getHdbLcm(CmdClazzParameterMap parameters) {
		/*
		 * Throws NullPointerException if parameters=null
		 */
		CmdClazzParameter parameter = parameters.get(CmdClazzParameterName.HDBLCMEXE);
		
		HdbLcmExecutable hdbLcmExe = null;
		// An executable taken from the map goes through the unchecked overload, so isHdbLcm is not
		// called on this path.
		if(parameter instanceof  HdbLcmExecutable) {
			hdbLcmExe = (HdbLcmExecutable)parameter;
			return getHdbLcm(hdbLcmExe);
		} else {
			throw new HdbException(parameter.getClass()+" Class must be instance of "+HdbLcmExecutable.class);
		}
	}
	
}
