/*
 * Deprecated batch command whose execute always throws HdbException naming its class and does
 * nothing else.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.exceptions.HdbException;

@Deprecated
public class CreateSqlUsersForAbap extends BatchExecutionBase {

    protected CreateSqlUsersForAbap() {
    }

    @Override
    public void execute() {
        throw new HdbException(getClass() + " Clazz is deprecated!");
    }

}
