/*
 * Validates the first SchemaName parameter in the map with a minimum length of 3, and writes
 * "true", or "false" with a description of the naming rules. It throws an HdbException when the
 * map holds no SchemaName.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.SchemaName;
import com.sap.hdb.sl.lib.instance.Sid;

import java.util.Map;

public class IsValidSchemaName implements CmdClazz {

    private CmdClazzParameterMap parameters = null;
    private ResultFileWriter resultWriter = null;
    /**
     * Passed to SchemaName.isValid and shown in the error text; the upper limit of 30 appears here
     * only in the text.
     */
    private int minimumLength = 3;

    protected IsValidSchemaName() {
    }

    public void setArguments(CmdClazzParameterMap parameters) {
        this.parameters = parameters;
    }

    public void execute() {

        SchemaName schemaName = null;

        // Stops at the first SchemaName in the map's iteration order, so any further ones are
        // ignored.
        for (Map.Entry<CmdClazzParameterNameIF, CmdClazzParameter> e : this.parameters.entrySet()) {
            CmdClazzParameter parameter = e.getValue();
            if (parameter instanceof SchemaName) {
                schemaName = (SchemaName) parameter;
                break;
            }
        }

        if (null == schemaName) {
            throw new HdbException("No CmdClazzParameter of type SchemaName found in CmdClazzParameterMap!");
        }

        if (schemaName.isValid(this.minimumLength)) {
            this.resultWriter.append(String.valueOf(true));
        } else {
            this.resultWriter.append(String.valueOf(false));
            this.resultWriter.append(new StringBuilder()
                    .append("The schema name must only contain letters and numbers. It must be at least ")
                    .append(this.minimumLength).append(" and at most 30 characters long.")
                    .append(" It must not be SYS or SYSTEM, nor one of the following reserved SQL Keywords: ")
                    .append(Sid.RESERVED_KEYWORDS).append(" or one of the following SIDS: ").append(Sid.RESERVED_SIDS)
                    .append(".").toString());
        }
    }

    public void setResultFileWriter(ResultFileWriter writer) {
        this.resultWriter = writer;
    }
}
