/*
 * Rewrites the installation ini file at a given path with a new host name. setArguments reads
 * HOSTNAME and PATH, and both must be present because getValue is called on each. execute loads
 * the file, sets the host name and writes the file back.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.utils.InstallationIni;

import java.io.IOException;

public class 
UpdateInstallationIni 
implements 
CmdClazz 
{
	private Hostname hostname;
	private String path = null;

	protected UpdateInstallationIni() {}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) 
	{
		hostname = new Hostname(parameters.get(CmdClazzParameterName.HOSTNAME).getValue());
		path = parameters.get(CmdClazzParameterName.PATH).getValue();
	}
	
	@Override
	public void execute() 
	{
		InstallationIni iniFile = new InstallationIni(path);
		iniFile.setHostName(this.hostname);
		
		try 
		{
			iniFile.updateFile();
		} 
		catch (IOException e) 
		{
			// execute declares no checked exceptions, so the IOException is wrapped in
			// HdbException.
			throw new HdbException(e);
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		// nothing to do
	}
}
