/*
 * Contract for a command name entry, which lets CmdClazzFactory search built-in and
 * extension-supplied name sets uniformly.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public interface CmdClazzNameIF{
	
	public Class<? extends CmdClazz> getClazz();
	
	public String getClazzName();
	
	public CmdClazzParameterNameIF[] getCmdClazzParameterNames();
	
	public boolean doesSupportInteractiveStdin();
	
	public boolean isSystemDbPasswordRequired();
}
