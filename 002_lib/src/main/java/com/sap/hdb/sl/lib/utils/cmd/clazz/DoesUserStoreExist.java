/*
 * Writes "true" or "false" for whether a key exists in the user store. setArguments takes the key
 * and the user store from the parameter map. execute then queries that store with the key and an
 * operating-system user.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.utils.HdbUserStore;
import com.sap.hdb.sl.lib.utils.HdbUserStoreFactory;

public class DoesUserStoreExist implements CmdClazz {
	
	private ResultFileWriter resultWriter = null;
	private HdbUserStore.Key key = null;
	private OperatingSystemUser osUser = null;
	private HdbUserStore hdbUserStore = null;

	protected DoesUserStoreExist() {
	}

	/**
	 * @see CmdClazz#setArguments(CmdClazzParameterMap)
	 */
	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.key = HdbUserStoreFactory.getKey(parameters);
		
		// The OS user is optional; without OS_USER_NAME it stays null and is passed to
		// doesKeyExist as null.
		if(parameters.containsKey(CmdClazzParameterName.OS_USER_NAME)) {
			this.osUser = OperatingSystemUserFactory.getUser(parameters);
		}
		this.hdbUserStore = HdbUserStoreFactory.getUserStore(parameters);
	}

	/**
	 * @see CmdClazz#execute()
	 */
	@Override
	public void execute() {
		boolean exists = this.hdbUserStore.doesKeyExist(this.osUser, this.key);
		resultWriter.append(String.valueOf(exists));
	}

	/**
	 * @see CmdClazz#setResultFileWriter(ResultFileWriter)
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultWriter = writer;
	}

}
