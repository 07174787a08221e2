/*
 * Applies database parameters described by XML parameters to the database through
 * DatabaseParameterHelper, acting as the system user. setArguments builds the helper from either a
 * ready XmlParameters object in the map or one loaded from a parameter file. execute then opens a
 * connection, unless one was injected beforehand with setJdbcConnection, and passes it with the
 * system user to the helper. No result is written.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.XmlParameters;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.utils.DatabaseParameterHelper;

public class SetDatabaseParameter implements CmdClazz {
    private Database database = null;
    private DatabaseSystemUser systemUser = null;
    private JdbcDriver jdbcDriver = null;
    private JdbcConnection connection = null;
    private DatabaseParameterHelper databaseParameterHelper = null;

    protected SetDatabaseParameter() {
    }

    @Override
    public void setArguments(CmdClazzParameterMap parameters) {
        database = InstanceFactory.getDatabaseInstance(parameters);
        systemUser = DatabaseSystemUserFactory.getUser(parameters);

        jdbcDriver = new JdbcDriver(parameters);

        XmlParameters xmlParameters = null;

        // A ready object takes precedence over a file; if neither key is present, the helper is
        // built with null.
        if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETERS)) {
            xmlParameters = (XmlParameters) parameters.get(CmdClazzParameterName.XML_PARAMETERS);
        } else if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETER_FILE)) {
            xmlParameters = new XmlParameters(parameters);
        }

        databaseParameterHelper = new DatabaseParameterHelper(xmlParameters);
    }

    @Override
    public void execute() {
        // A connection injected through setJdbcConnection before execute is reused instead of
        // opening a new one.
        if (null == connection) {
            connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        }

        databaseParameterHelper.setParameterValues(connection, systemUser);
    }

    /**
     * This command produces no result entry.
     */
    @Override
    public void setResultFileWriter(ResultFileWriter writer) {
        // ignore
    }

    public void setJdbcConnection(JdbcConnection connection) {
        this.connection = connection;
    }

}
