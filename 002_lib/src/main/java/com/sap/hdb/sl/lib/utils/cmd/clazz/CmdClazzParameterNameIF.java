/*
 * Describes how one command parameter's value object is built: its type, its constructor, or its
 * factory.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public interface CmdClazzParameterNameIF {

    public Class<? extends CmdClazzParameter> getReferenceClass();
    
    public boolean hasPublicConstructor();
    
    public boolean hasFactory();
    
    public Class<?> getFactoryClass();
}
