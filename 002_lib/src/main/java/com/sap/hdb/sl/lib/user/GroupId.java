/*
 * Wraps a group id string so it can act both as a command-line parameter and as an installation
 * option. getValue returns the id exactly as given, getHdbInstOption always answers GROUPID, and
 * the parameter name stays null until setCmdClazzParameterName assigns one.
 */
package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class GroupId implements CmdClazzParameter, InstallationParameter {
	
	private String id = null;
	
	/**
	 * Null until a caller sets it, so getCmdClazzParameterName returns null before that call.
	 */
	private CmdClazzParameterNameIF name = null;
	
	public GroupId(String id) {
		// Stored unchanged, with no check for null or format.
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.InstallationParameter#getHdbInstOption()
	 */
	public HdbInstOption getHdbInstOption() {
		return HdbInstOption.GROUPID;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#getValue()
	 */
	public String getValue() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#getCmdClazzParameterName()
	 */
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter#setCmdClazzParameterName(com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF)
	 */
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.name = name;
	}

}
