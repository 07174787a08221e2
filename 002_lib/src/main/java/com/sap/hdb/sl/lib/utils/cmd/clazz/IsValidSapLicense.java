/*
 * Checks that the license file named by the SAP_LICENSE_FILE parameter can be loaded, and writes
 * "true" on success, otherwise "false" and the exception message.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.SapLicense;

import java.io.File;

public class IsValidSapLicense implements CmdClazz {

    private String sapLicenseFilePath;
    private ResultFileWriter resultFileWriter;

    protected IsValidSapLicense() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        this.sapLicenseFilePath = parameters.get(CmdClazzParameterName.SAP_LICENSE_FILE).getValue();
    }

    @Override
    public void execute() {
        try {
            // Any exception while reading or parsing the file counts as invalid, and the loaded
            // license is not kept.
            SapLicense.fromFile(new File(this.sapLicenseFilePath));
        } catch (Exception e) {
            this.resultFileWriter.append(String.valueOf(false));
            this.resultFileWriter.append(e.getMessage());
            return;
        }
        this.resultFileWriter.append(String.valueOf(true));
    }

    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }

}
