/*
 * Holds the requested landscape redistribution check, before or after, parsed from a command
 * parameter string. It maps each check to the name of its check procedure and returns the enum
 * name as the parameter value, so the value reads back as the input.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class DatabaseReorgCheckType implements CmdClazzParameter
{
	private CmdClazzParameterNameIF parameterName;
	private CheckType checkType;

	/**
	 * Reorg check types with the name of their check procedure
	 */
	public static enum CheckType
	{
		/**
		 * Each constant carries the name of the procedure that runs that check.
		 */
		PRE("precheck_landscape_redistribution"), POST("postcheck_landscape_redistribution");
		
		private final String procedureName;
		
		CheckType(final String procedureName)
		{
			this.procedureName = procedureName;
		}
		
		public String getProcedureName()
		{
			return procedureName;
		}
	}
	
	/**
	 * The type must be exactly "PRE" or "POST" in that case; other strings make valueOf throw
	 * IllegalArgumentException, and null throws HdbException.
	 */
	public DatabaseReorgCheckType(final String type)
	{
		if (type == null)
		{
			throw new HdbException("Type must not be null.");
		}
		
		this.checkType = CheckType.valueOf(type);
	}
	
	@Override
	public String getValue()
	{
		return checkType.name();
	}

	public CheckType getCheckType()
	{
		return checkType;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName()
	{
		// Null until setCmdClazzParameterName is called; the constructor does not set it.
		return parameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name)
	{
		this.parameterName = name;
	}
}
