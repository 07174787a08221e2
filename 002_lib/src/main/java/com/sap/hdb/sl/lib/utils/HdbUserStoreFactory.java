/*
 * Builds HdbUserStore instances and Key values from command parameters or a plain path. When the
 * client software path parameter is absent, it is found once on the environment path and written
 * back into the map, so later calls with the same map skip the lookup.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterImpl;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.util.Locale;

public class HdbUserStoreFactory {

    public static HdbUserStore getUserStore(CmdClazzParameterMap parameters){
        String clientSoftwarePath;
        if(parameters.containsKey(CmdClazzParameterName.CLIENT_SOFTWARE_PATH)){
            clientSoftwarePath = parameters.get(CmdClazzParameterName.CLIENT_SOFTWARE_PATH).getValue();
        }else { 
            // The no-argument constructor searches the path with which or where and throws
            // HdbException if nothing is found.
            HdbUserStore userstore = new HdbUserStore();
            clientSoftwarePath = userstore.getHdbUserStoreExecutable();
            parameters.put(CmdClazzParameterName.CLIENT_SOFTWARE_PATH, new CmdClazzParameterImpl(clientSoftwarePath));
        }

        HdbUserStoreExecutable exe = new HdbUserStoreExecutable(clientSoftwarePath);
        return new HdbUserStore(exe);
    }

    public static HdbUserStore getUserStore(String clientSoftwarePath){

        HdbUserStoreExecutable exe = new HdbUserStoreExecutable(clientSoftwarePath);
        return new HdbUserStore(exe);
    }

    public static HdbUserStore.Key getKey(CmdClazzParameterMap parameters){

        // Key.valueOf matches constant names such as HDI_SUPPORT, never names set through setName.
        String keyValue = parameters.get(CmdClazzParameterName.USERSTORE_KEY_NAME).getValue();
        return HdbUserStore.Key.valueOf(keyValue.toUpperCase(Locale.ENGLISH));
    }

}
