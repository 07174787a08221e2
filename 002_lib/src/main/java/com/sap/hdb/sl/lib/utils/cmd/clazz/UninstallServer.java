/*
 * Uninstalls a server through an HdbUninst built from the command parameters, after passing it the
 * database SID. setArguments must run first, because execute reads the stored map. Objects
 * injected through setHdbUninst or setOsToolBox are kept, and only null ones are built. Nothing is
 * written to the result file.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;
import com.sap.hdb.sl.lib.utils.HdbUninst;
import com.sap.hdb.sl.lib.utils.HdbUninstFactory;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.UninstallationParameter;

import java.util.ArrayList;
import java.util.Iterator;

public class 
UninstallServer
implements 
CmdClazz 
{
	private CmdClazzParameterMap parameters = null;
	private HdbUninst hdbUninst = null;
	private OsToolBox os = null;
	
	
	protected UninstallServer() {}

	@Override
	public void execute() 
	{
		if (null == this.hdbUninst)
		{
			this.hdbUninst = HdbUninstFactory.getHdbUninst(parameters);
		}
		
		if (null == this.os)
		{
			this.os = OsToolboxFactory.getToolbox();
		}
		
		// The SID is added before uninstallServer runs so that the uninstaller receives it.
		addInstallationParameters(this.hdbUninst, this.parameters);
		
		this.hdbUninst.uninstallServer();
	}
	

	@Override
	public void setArguments(CmdClazzParameterMap parameters) 
	{
		this.parameters = parameters;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		// nothing to do
	}

	/**
	 * Unlike the client command there is no containsKey check, so DATABASE_SID is in effect
	 * required. A value that is not an InstallationParameter raises HdbException, and if get
	 * yields null, instanceof is false and the same exception is thrown.
	 */
	@SuppressWarnings("rawtypes")
	private void 
	addInstallationParameters(HdbUninst hdbUninst, CmdClazzParameterMap parameters)
	{
		ArrayList<CmdClazzParameterName> names = new ArrayList<CmdClazzParameterName>();
		names.add(CmdClazzParameterName.DATABASE_SID);
		
		Iterator iterator = names.iterator();
		
		while (iterator.hasNext())
		{
			CmdClazzParameterNameIF name = (CmdClazzParameterName)iterator.next();
			CmdClazzParameter parameter = parameters.get(name);
				
			if (parameter instanceof InstallationParameter)
			{
				hdbUninst.addParameter((UninstallationParameter)parameter);
			}
			else
			{
				throw new HdbException(name + " must be instance of " + InstallationParameter.class);
			}	
		}
	}

	public void setHdbUninst(HdbUninst hdbUninst) {
		this.hdbUninst = hdbUninst;
	}

	public void setOsToolBox(OsToolBox os) {
		this.os = os;
	}


}
