/*
 * Wraps the product version as a command parameter, keeping the text as given without parsing it.
 * The map constructor reads the PRODUCT_VERSION entry's value and passes it to the string
 * constructor. toString returns that same text.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

public class ProductVersion implements CmdClazzParameter {

    private String                  version       = null;
    private CmdClazzParameterNameIF parameterName = null;

    public ProductVersion(String version) {
        this.version = version;
    }

    public ProductVersion(CmdClazzParameterMap parameters) {
        // The version is copied from the map entry's string value as it is; no format check
        // happens here.
        this(parameters.get(CmdClazzParameterName.PRODUCT_VERSION).getValue());
    }

    @Override
    public String getValue() {
        return version;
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
