/*
 * Writes one entry into the HdbUserStore, storing the USERSTORE_ENV connect string and the connect
 * user under a key. When OS_USER_NAME is supplied the entry is written for that operating system
 * user, and otherwise without one. It then reports "true" if a writer was set.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.OperatingSystemUser;
import com.sap.hdb.sl.lib.user.OperatingSystemUserFactory;
import com.sap.hdb.sl.lib.user.User;
import com.sap.hdb.sl.lib.utils.HdbUserStore;
import com.sap.hdb.sl.lib.utils.HdbUserStoreFactory;

public class CreateUserStore extends BatchExecutionBase {

    private User connectUser = null;
    private String connectString = null;

    private HdbUserStore.Key key = null;

    private HdbUserStore hdbUserStore = null;

    private OperatingSystemUser osUser = null;

    private ResultFileWriter writer;

    protected CreateUserStore() {
    }

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        connectString = parameters.get(CmdClazzParameterName.USERSTORE_ENV).getValue();
        hdbUserStore = HdbUserStoreFactory.getUserStore(parameters);

        // Without USERSTORE_KEY_NAME the entry goes under the DEFAULT key.
        if (parameters.containsKey(CmdClazzParameterName.USERSTORE_KEY_NAME)) {
            key = HdbUserStoreFactory.getKey(parameters);
        } else {
            key = HdbUserStore.Key.DEFAULT;
        }

        connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);

        if (parameters.containsKey(CmdClazzParameterName.OS_USER_NAME)) {
            osUser = OperatingSystemUserFactory.getUser(parameters);
        }
    }

    @Override
    public void execute() {
        if (null == osUser) {
            hdbUserStore.createEntry(key, connectString, connectUser);
        } else {
            hdbUserStore.createEntry(osUser, key, connectString, connectUser);
        }
        // Only the DEFAULT key marks HDBUSERSTORE as set in the shared HdbsllibMem instance. A
        // named key leaves it untouched.
        if (key.equals(HdbUserStore.Key.DEFAULT)) {
            final HdbsllibMem mem = HdbsllibMem.getInstance();
            mem.save(HdbsllibMem.HDBUSERSTORE, "set");
        }
        // The writer is optional here, so without a call to setResultFileWriter nothing is
        // reported.
        if (null != writer) {
            writer.append("true");
        }
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.writer = writer;
    }

}
