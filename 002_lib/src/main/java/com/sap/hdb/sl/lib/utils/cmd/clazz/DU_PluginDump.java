/*
 * Writes a text listing of the plugins and delivery units installed in the database. The listing
 * goes to the file named by DU_DUMP_FILE, or to the result file writer when no file is given. Each
 * section opens with "#" comment lines, followed by name,version,splevel,patchlevel rows, which is
 * the line shape DUCheck's dump reader keeps. setArguments must run first because getList connects
 * with the driver, database and connect user resolved there.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.du.DU;
import com.sap.hdb.sl.lib.du.DUReaderDB;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class DU_PluginDump extends BatchExecutionBase {
    private Database database = null;

    private DatabaseUser connectUser = null;

    private JdbcDriver jdbcDriver = null;

    private JdbcConnection connection = null;

    /**
     * When this is null, execute sends the listing to resultFileWriter instead of a file.
     */
    private String dumpFileName = null;

    private ResultFileWriter resultFileWriter = null;

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {

        this.parameters = parameters;

        this.database = InstanceFactory.getDatabaseInstance(parameters);
        this.connectUser = DatabaseConnectUserFactory.getConnectUser(parameters);
        this.jdbcDriver = new JdbcDriver(parameters);

        if (parameters.containsKey(CmdClazzParameterName.DU_DUMP_FILE)) {
            this.dumpFileName = parameters.get(CmdClazzParameterName.DU_DUMP_FILE).getValue();
            LogFactory.writeLogEntry(this.getClass(), "Using dump file " + this.dumpFileName);
        }

    }

    @Override
    public void execute() {

        // createFile makes sure the file exists, and FileWriter with append set to false then
        // replaces any earlier contents. If there is neither a file name nor a writer, the
        // database is never queried.
        if (null != this.dumpFileName) {
            PrintWriter pw = null;
            File dumpFile;
            dumpFile = createFile(this.dumpFileName);

            try {
                pw = new PrintWriter(new FileWriter(dumpFile, false));
                pw.print(getList());

            } catch (FileNotFoundException e) {
                throw new HdbException(e.getMessage());
            } catch (IOException e) {
                throw new HdbException(e.getMessage());
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }

        } else {

            if (null != this.resultFileWriter) {
                this.resultFileWriter.append(this.getList());
            }

        }

    }

    /**
     * Opens a connection as the connect user and queries plugins first, then delivery units. Each
     * section starts with a count comment; the column header is written only when the count is
     * above zero. With no plugins, the section is just "#Installed plugins:0" followed by a blank
     * line.
     */
    private String getList() {

        try {

            this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);

            this.connection.setConnectUser(this.connectUser);

            List<DU> plugins = new ArrayList<DU>();
            List<DU> dus = new ArrayList<DU>();

            plugins = DUReaderDB.listPlugins(this.connection);

            dus = DUReaderDB.listDUs(this.connection);

            StringWriter sw = new StringWriter();
            sw.write("#Hana components file" + "\n");
            sw.write("\n");
            sw.write("#Installed plugins:" + plugins.size() + "\n");
            if (plugins.size() > 0) {
                sw.write("#name,version,splevel,patchlevel" + "\n");
                for (DU plugin : plugins) {
                    sw.write(plugin.getDELIVERY_UNIT() + "," + plugin.getVERSION() + "," + plugin.getVERSION_SP()
                            + "," + plugin.getVERSION_PATCH() + "\n");
                }
            }
            sw.write("\n");
            sw.write("#Installed delivery units:" + dus.size() + "\n");
            if (dus.size() > 0) {
                sw.write("#name,version,splevel,patchlevel" + "\n");
                for (DU du : dus) {
                    sw.write(du.getDELIVERY_UNIT() + "," + du.getVERSION() + "," + du.getVERSION_SP() + ","
                            + du.getVERSION_PATCH() + "\n");
                }
            }

            String out = sw.toString();

            // Closing a StringWriter has no effect, but the method declares IOException, which is
            // why the catch below exists.
            sw.close();

            return out;
        } catch (IOException e) {
            throw new HdbException(e.getMessage());
        }

    }

    /**
     * Creates an empty file if none exists and returns an existing file unchanged. If
     * createNewFile reports false, for instance because the file appeared in the meantime, or
     * throws, the result is an HdbException.
     */
    private File createFile(final String fileName) {

        File file = new File(fileName);
        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();

                if (!created) {
                    throw new HdbException(fileName + " could not be created!");
                }
            } catch (IOException e) {
                throw new HdbException(e.getMessage());
            }
        }

        return file;
    }

    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        this.resultFileWriter = writer;
    }

}
