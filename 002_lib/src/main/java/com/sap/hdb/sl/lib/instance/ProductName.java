/*
 * Wraps the product name as a command parameter. The map constructor reads the value of the
 * PRODUCT_NAME entry and passes it to the string constructor. toString returns the raw name, and
 * the parameter name stays null until it is set.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * ProductName describes the product/application which is installed on the system.
 */
public class ProductName implements CmdClazzParameter {

    private String                  name          = null;
    private CmdClazzParameterNameIF parameterName = null;

    public ProductName(String name) {
        this.name = name;
    }

    public ProductName(CmdClazzParameterMap parameters) {
        // The name is taken from the map entry's value as a plain string, without any checking.
        this(parameters.get(CmdClazzParameterName.PRODUCT_NAME).getValue());
    }

    @Override
    public String getValue() {
        return this.name;
    }

    @Override
    public CmdClazzParameterNameIF getCmdClazzParameterName() {
        return this.parameterName;
    }

    @Override
    public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
        this.parameterName = name;
    }

    @Override
    public String toString() {
        return this.getValue();
    }
}
