/*
 * Wraps the directory for log volumes as an installation parameter tagged with the LOGPATH
 * installer option. The path is kept as a File and handed out as its absolute path. The command
 * parameter name stays null until setCmdClazzParameterName stores one.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.utils.HdbInstOption;
import com.sap.hdb.sl.lib.utils.InstallationParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;

public class LocationLogVolumes implements CmdClazzParameter, InstallationParameter {

    private File               location      = null;
    private CmdClazzParameterNameIF parameterName = null;

    public LocationLogVolumes(String absolutePath) {
        this.location = new File(absolutePath);
    }

    @Override
    public HdbInstOption getHdbInstOption() {
        return HdbInstOption.LOGPATH;
    }

    @Override
    public String getValue() {
        // A relative path is resolved against the working directory at the time of this call.
        return this.location.getAbsolutePath();
    }

    @Override
    public CmdClazzParameterNameIF getCmdClazzParameterName() {
        return this.parameterName;
    }

    @Override
    public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
        this.parameterName = name;
    }
}
