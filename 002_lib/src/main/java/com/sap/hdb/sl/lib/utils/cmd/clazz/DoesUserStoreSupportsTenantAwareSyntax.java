/*
 * Writes "true" or "false" for whether the user store built from the parameter map accepts
 * tenant-aware syntax. The store is created in setArguments, so setArguments and
 * setResultFileWriter must both run before execute, which only forwards the store's answer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.utils.HdbUserStore;
import com.sap.hdb.sl.lib.utils.HdbUserStoreFactory;

public class DoesUserStoreSupportsTenantAwareSyntax implements CmdClazz {
	
	private ResultFileWriter resultWriter = null;
	private HdbUserStore hdbUserStore = null;

	protected DoesUserStoreSupportsTenantAwareSyntax() {
	}

	/**
	 * @see CmdClazz#setArguments(CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.hdbUserStore = HdbUserStoreFactory.getUserStore(parameters);
	}

	/**
	 * @see CmdClazz#execute()
	 */
	@Override
	public void execute() {
		boolean supports = this.hdbUserStore.doesSupportTenantAwareSyntax();
		resultWriter.append(String.valueOf(supports));
	}

	/**
	 * @see CmdClazz#setResultFileWriter(ResultFileWriter)
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

}
