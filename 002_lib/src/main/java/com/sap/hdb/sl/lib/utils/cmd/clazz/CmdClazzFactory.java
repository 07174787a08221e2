package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.extension.ExtCmdClazzName;
import com.sap.hdb.sl.lib.extension.ExtensionFactory;

/**
 * The <em>CmdClazzFactory</em> finds the required Java-Class for execution.<br/>
 * If it was not found, an exception will be thrown.<br />
 * The Command-Line Interface expects a Java-Class name it should execute. It
 * searches the registered extensions and the known command class names for the
 * corresponding Java-Class.
 */
public class CmdClazzFactory{

	/**
	 * Name of the package of the cmd classes.
	 */
	private static final String PACKAGE_NAME   = CmdClazzFactory.class.getPackage().getName();

	/**
	 * Contains the command class name
	 */
	private CmdClazzNameIF      cmdClassName   = null;

	/**
	 * Contains the command class instance.
	 */
	private CmdClazz            cmdClass       = null;

	/**
	 * Constructor
	 * 
	 * @param parameters The parameter for the command class
	 */
	public CmdClazzFactory(final CmdClazzParameterMap parameters){
	   final CmdClazzParameter param = parameters.get(CmdClazzParameterName.HDB_CMD_CLAZZ_NAME);

		// The name is resolved here, so an unknown command name throws HdbException at
		// construction, before any instance is requested.
		this.cmdClassName = toCmdClassName(param.getValue());
	}

	/**
	 * Gets the instance of the command class.
	 * 
	 * @return the instance of a command class
	 */
	public CmdClazz getInstanceOfClazz(){
	   final Class<? extends CmdClazz> commandClass = cmdClassName.getClazz();

		try{
			// Needs an accessible no-argument constructor. Each call creates a fresh instance and
			// replaces the stored one.
			this.cmdClass = commandClass.newInstance();
		}
		catch(final InstantiationException e){
			throw new HdbException(e.getMessage(), e);
		}
		catch(final IllegalAccessException e){
			throw new HdbException(e.getMessage(), e);
		}

		return this.cmdClass;
	}

	/**
	 * Get the stored class name
	 * 
	 * @return the stored class name
	 */
	public CmdClazzNameIF getClassName(){
		return this.cmdClassName;
	}

	/**
	 * Matches case-insensitively on either the constant's toString() or the class simple name. For
	 * example, both "reclaim_log" and "ReclaimLog" find RECLAIM_LOG.
	 */
	protected static CmdClazzNameIF toCmdClassName(final String className){
	   CmdClazzNameIF commandClassName = null;

		// Search own extension environment
		for(final ExtCmdClazzName clazz : ExtensionFactory.getCmdClazzNameClasses()){
			// The break leaves only this inner loop, so if several extensions match, the last one
			// searched wins.
			for(final CmdClazzNameIF name : clazz.values()){
			   final String commandClassNameString = name.getClazzName();
				if(name.toString().equalsIgnoreCase(className) || commandClassNameString.equalsIgnoreCase(className)){
					commandClassName = name;
					break;
				}
			}
		}

		// Product names are consulted only when no extension matched, so an extension entry
		// shadows a product command of the same name.
		if(null == commandClassName){
			// Search product environment
			for(final CmdClazzNameIF name : CmdClazzName.values()){
			   final String commandClassNameString = name.getClazzName();
				if(name.toString().equalsIgnoreCase(className) || commandClassNameString.equalsIgnoreCase(className)){
					commandClassName = name;
					break;
				}
			}
		}

		if(null == commandClassName){
			throw new HdbException(PACKAGE_NAME + "." + className + " no such CmdClazz!");
		}

		return commandClassName;
	}
}
