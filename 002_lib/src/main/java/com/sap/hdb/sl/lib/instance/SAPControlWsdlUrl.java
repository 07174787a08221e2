/*
 * Wraps the SAPControl WSDL address, parsing it into a URL when the object is built. A malformed
 * string fails right there as an HdbException carrying the original cause, so a built object
 * always holds a parsed URL. getValue and toString give the URL's string form, while getURL gives
 * the URL object itself. The map constructor reads the SAP_CONTROL_WSDL_URL entry.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.net.MalformedURLException;
import java.net.URL;

public class SAPControlWsdlUrl implements CmdClazzParameter {

    private URL                     wsdlUrl       = null;
    private CmdClazzParameterNameIF parameterName = null;

    public SAPControlWsdlUrl(String url) {
        try {
            // A string with no protocol or an unknown one, such as "host:1128/x", raises
            // MalformedURLException here.
            this.wsdlUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new HdbException("Invalid WSDL URL: " + url, e);
        }
    }

    public SAPControlWsdlUrl(CmdClazzParameterMap parameters) {
        this(parameters.get(CmdClazzParameterName.SAP_CONTROL_WSDL_URL).getValue());
    }

    @Override
    public String getValue() {
        return wsdlUrl.toString();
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

    public URL getURL() {
        return wsdlUrl;
    }
}
