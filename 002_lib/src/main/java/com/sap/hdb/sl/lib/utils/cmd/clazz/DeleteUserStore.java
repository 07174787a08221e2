/*
 * Deletes a key from the client user store, optionally for a given OS user, and writes "true" when
 * a result writer has been set. setArguments chooses the key and the OS user. execute then decides
 * whether the delete may happen. The DEFAULT key is removed only when the shared HdbsllibMem entry
 * HDBUSERSTORE reads "set" in any case, and that entry is cleared afterwards. Any other key is
 * deleted without that check.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.utils.HdbUserStore;
import com.sap.hdb.sl.lib.utils.HdbUserStoreFactory;

public class DeleteUserStore implements CmdClazz {

	private HdbUserStore.Key key = null;
	private HdbUserStore hdbUserStore = null;
	private OperatingSystemUser osUser = null;
	private ResultFileWriter writer;

	protected DeleteUserStore() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.hdbUserStore = HdbUserStoreFactory.getUserStore(parameters);

		// Without USERSTORE_KEY_NAME the command targets HdbUserStore.Key.DEFAULT, which puts it
		// under the marker check in execute.
		if (true == parameters.containsKey(CmdClazzParameterName.USERSTORE_KEY_NAME)) {
			this.key = HdbUserStoreFactory.getKey(parameters);
		} else {
			this.key = HdbUserStore.Key.DEFAULT;
		}

		// osUser stays null without OS_USER_NAME, and execute then calls the deleteKey overload
		// that takes no user.
		if (true == parameters.containsKey(CmdClazzParameterName.OS_USER_NAME)) {
			this.osUser = OperatingSystemUserFactory.getUser(parameters);
		}
	}

	@Override
	public void execute() {
		if (this.key.equals(HdbUserStore.Key.DEFAULT)) { // hdbuserstore delete KEY.Default
			HdbsllibMem mem = HdbsllibMem.getInstance();
			String store = mem.read(HdbsllibMem.HDBUSERSTORE);
			if (null != store && store.equalsIgnoreCase("set")) { // key was set temporarily from SAPup
				if(null==this.osUser){ // no OS user name set
					this.hdbUserStore.deleteKey(this.key);
				}else{ // OS user name set 
					this.hdbUserStore.deleteKey(this.osUser, this.key);
				}
				// Clearing the marker means a later run with the DEFAULT key only logs and deletes
				// nothing.
				mem.delete(HdbsllibMem.HDBUSERSTORE);
				LogFactory.writeLogEntry(this.getClass(), "Deleted hdbuserstore, set temporarily from SAPup.");
			} else{//do nothing
				LogFactory.writeLogEntry(this.getClass(), "hdbuserstore not set from SAPup. Nothing to do");
			}
		} else { // hdbuserstore delete
			if(null==this.osUser){ // no OS user name set
				this.hdbUserStore.deleteKey(this.key);
			}else{ // OS user name set 
				this.hdbUserStore.deleteKey(this.osUser, this.key);
			}
		}

		// The writer is optional here. "true" is written even when the DEFAULT branch skipped the
		// delete.
		if (null != this.writer) {
			this.writer.append("true");
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.writer = writer;
	}

}
