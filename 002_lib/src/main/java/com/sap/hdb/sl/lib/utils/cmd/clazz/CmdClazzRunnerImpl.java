package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.extension.ExtensionFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;

public class CmdClazzRunnerImpl implements CmdClazzRunner {
    
    private CmdClazz cmdClazz = null;
    
    /**
     * All later steps depend on the parsed parameter map, so parsing comes first. The result
     * writer is attached before setArguments, which may already report a wrong argument in the
     * result file, and HdbsllibMem is set up last.
     */
    public CmdClazzRunnerImpl(String[] args) {
        // Runs before any argument parsing.
        ExtensionFactory.create();
        CmdClazzParameterMap parameters = getParameters(args);
        cmdClazz = getCmdClazz(parameters);
        ResultFileWriter writer = getResultFileWriter(parameters);
        cmdClazz.setResultFileWriter(writer);
        cmdClazz.setArguments(parameters);
        HdbsllibMem.instantiate(parameters);
    }
    
    private ResultFileWriter getResultFileWriter(CmdClazzParameterMap parameters) {
        return ResultFileWriterFactory.getWriter(parameters);
    }
    
    private CmdClazz getCmdClazz(CmdClazzParameterMap parameters) {
        CmdClazzFactory factory = new CmdClazzFactory(parameters);
        return factory.getInstanceOfClazz();
    }
    
    private CmdClazzParameterMap getParameters(String[] args) {
        CmdClazzParameterFactory factory = new CmdClazzParameterFactory(args);
        return factory.getCmdClazzParameter();
    }
    
    public CmdClazz getCmdClazz() {
        return cmdClazz;
    }
    
    /* returns the command class cast to the given type */
    public <T> T getCmdClass(Class<T> cl) {
        // Throws ClassCastException if the command class is not of the requested type.
        return cl.cast(cmdClazz);
    }
}
