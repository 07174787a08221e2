/*
 * Gives access to a runner's command object, either raw or cast to a requested type.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public interface CmdClazzRunner {

    public CmdClazz getCmdClazz();
    
    public <T> T getCmdClass(Class<T> cl);
}
