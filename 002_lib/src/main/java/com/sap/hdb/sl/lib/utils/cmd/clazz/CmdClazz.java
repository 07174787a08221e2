/*
 * Command contract: callers set the arguments and the result writer, then call execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public interface CmdClazz {

  public abstract void setArguments(CmdClazzParameterMap parameters);

  public abstract void execute();

  public abstract void setResultFileWriter(ResultFileWriter writer);
}
