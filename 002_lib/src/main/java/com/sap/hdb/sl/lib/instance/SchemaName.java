/*
 * Holds a schema name passed as a command parameter and checks it against naming rules that share
 * Sid's reserved-word sets. The Windows device names count only when the toolbox reports Windows.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class SchemaName implements CmdClazzParameter {

	private String schemaName;
	private CmdClazzParameterNameIF parameterName;
	private OsToolBox osToolBox = OsToolboxFactory.getToolbox();
	
	/**
	 * Used by isValid(); callers can pass a smaller minimum such as 3, and then the three-letter
	 * RESERVED_SIDS entries come into play.
	 */
	private int defaultMinLenght = 5;
	
	public SchemaName(String schema) {
		schemaName = schema;
	}
	
	public boolean isValid() {
		return isValid(defaultMinLenght);
	}
	
	public boolean isValid(int minimumLength) {
		if (schemaName == null) {
			return false;
		}
		if (schemaName.isEmpty()) {
			return false;
		}
		// Only uppercase A-Z and digits are allowed, with a length from minimumLength to 30: with
		// the default of 5, 'ABC12' passes, while 'abc12' and 'AB_12' fail here.
		if(!schemaName.matches("[A-Z0-9]{" + minimumLength + ",30}")) {
			return false;
		}
		
		if (schemaName.startsWith("_")) {
			return false;
		}
		
		if (schemaName.equalsIgnoreCase("SYS")) {
			return false;
		}
		
		if (schemaName.equalsIgnoreCase("SYSTEM")) {
			return false;
		}
		if (schemaName.length() > 30) { 
			return false;
		}
		if (schemaName.length() < minimumLength) {
			return false;
		}
		if (Sid.RESERVED_SIDS.contains(schemaName)) {
			return false;
		}

		if (osToolBox.onWindows() && Sid.RESERVED_SIDS_WINDOWS.contains(schemaName)) {
			return false;
		}
		if (Sid.RESERVED_KEYWORDS.contains(schemaName)) {
			return false;
		}
		return true;
	}
	
	
	@Override
	public String getValue() {
		return schemaName;
	}


	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return parameterName;
	}


	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF parameterName) {
		this.parameterName = parameterName;
	}
	
	@Override
	public String toString() {
		return schemaName;
	}
}
