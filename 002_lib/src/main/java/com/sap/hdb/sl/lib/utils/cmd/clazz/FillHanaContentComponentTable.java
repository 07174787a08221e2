/*
 * Inserts or updates a fixed list of software component names in the SNHI_DUP_PREWORK table, each
 * with an activation flag. execute connects as the configured SQL user and first looks the table
 * up in PUBLIC.TABLES under the schema named after that user; if the count is zero it logs and
 * returns without changes. Otherwise it upserts every entry of the merged component set, one
 * statement per component. Nothing is written to a result file; SQL failures are logged and
 * rethrown as HdbException. setArguments must run before execute.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link CmdClazz} to update the SNHI_DUP_PREWORK table with an initial set of software components.
 *
 */
public class FillHanaContentComponentTable implements CmdClazz {

    /**
     * A component name with an activation flag; equality and hash use only the name, so the same
     * name listed in several product arrays collapses to one set entry.
     */
    private static class Component {

        private final String name;
        private final Boolean activate;

        /**
         * The one-argument form defaults the flag to TRUE, so the component is written with "X".
         */
        public Component(final String name) {
            this(name, Boolean.TRUE);
        }

        public Component(final String name, final Boolean activate) {
            super();
            this.name = name;
            this.activate = activate;
        }

        public String getName() {
            return name;
        }

        public String getActivateString() {
            // Null or false both map to the empty string; CC_PSI is the only entry created with
            // false.
            return activate != null && activate ? "X" : "";
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof Component)) {
                return false;
            }

            Component other = (Component) obj;

            // The flag is ignored, so two entries with equal names but different flags are equal
            // and the HashSet keeps whichever was added first.
            return name == null ? other.name == null : name.equals(other.name);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            // A null name gives 31 * 497 + 0 = 15407; otherwise the name's hash is added to that.
            int result = 497;

            result = prime * result + (name == null ? 0 : name.hashCode());

            return result;
        }
    }

    /**
     * ERP holds 36 names; MDG_FND, SAP_AP, SAP_BS_FND and WEBCUIF recur in the CRM and SCM arrays
     * and are deduplicated in buildSet.
     */
    private static final Component[] ERP_COMPONENTS = {
        // SAP ERP
        new Component("CC_PSI", false), new Component("EA-APPL"), new Component("EA-DFPS"), new Component("EA-FIN"),
        new Component("EA-FINSERV"), new Component("EA-GLTRADE"), new Component("EA-HR"), new Component("EA-IPPE"),
        new Component("EA-PS"), new Component("EA-RETAIL"), new Component("ECC-DIMP"), new Component("ECC-SE"),
        new Component("ERECRUIT"), new Component("FI-CA"), new Component("FI-CAX"), new Component("FINBASIS"),
        new Component("FSCM_CCD"), new Component("INSURANCE"), new Component("IS-CWM"), new Component("IS-H"),
        new Component("IS-M"), new Component("IS-OIL"), new Component("IS-PRA"), new Component("IS-PS-CA"),
        new Component("IS-UT"), new Component("LSOFE"), new Component("MDG_APPL"), new Component("MDG_FND"),
        new Component("PLMWUI"), new Component("SAP_AP"), new Component("SAP_APPL"), new Component("SAP_BS_FND"),
        new Component("SAP_FIN"), new Component("SAP_HR"), new Component("SEM-BW"), new Component("WEBCUIF") };

    private static final Component[] CRM_COMPONENTS = {
        // SAP CRM
        new Component("MDG_FND"), new Component("SAP_AP"), new Component("BBPCRM"), new Component("WEBCUIF"),
        new Component("SAP_BS_FND") };
    // SAP SCM
    private static final Component[] SCM_COMPONENTS = { new Component("MDG_FND"), new Component("SAP_AP"),
        new Component("SAP_BS_FND"), new Component("SAP-SCMOPT"), new Component("SCEMSRV"), new Component("SCM"),
        new Component("SCM_BASIS"), new Component("SCMBPLUS"), new Component("SCMEWM"), new Component("SCMSNC"),
        new Component("WEBCUIF") };

    // S/4Hana
    private static final Component[] S4HANA_COMPONENTS = {
        new Component("S4CORE")
    };

    // the building of a unmodifiable set
    private static Set<Component> COMPONENTS = buildSet();

    /**
     * Adds ERP, CRM, SCM and S/4HANA in that order; after dropping repeated names the set holds 36
     * + 1 + 7 + 1 = 45 components.
     */
    private static Set<Component> buildSet() {
        final Set<Component> set = new HashSet<>();

        Collections.addAll(set, ERP_COMPONENTS);
        Collections.addAll(set, CRM_COMPONENTS);
        Collections.addAll(set, SCM_COMPONENTS);
        Collections.addAll(set, S4HANA_COMPONENTS);

        // HashSet iteration order, not array order, decides the order of the upserts in execute.
        return Collections.unmodifiableSet(set);
    }

    /** The name of the table */
    public static final String TABLE_NAME = "SNHI_DUP_PREWORK";

    /** The {@link Database} object. */
    private Database database;
    /** The {@link JdbcDriver} object. */
    private JdbcDriver jdbcDriver;
    /** The {@link DatabaseSqlUser} object. */
    private DatabaseSqlUser sqlUser;

    /** Constructor. */
    protected FillHanaContentComponentTable() {
    }

    @Override
    public void setArguments(final CmdClazzParameterMap parameters) {
        // set variables
        database = InstanceFactory.getDatabaseInstance(parameters);
        jdbcDriver = new JdbcDriver(parameters);
        sqlUser = DatabaseSqlUserFactory.getUser(parameters);
    }

    /**
     * The writer is discarded, so execute reports only through the log and exceptions.
     */
    @Override
    public void setResultFileWriter(final ResultFileWriter writer) {
        // unused yet
    }

    @Override
    public void execute() {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // create connection to the database
        final JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
        connection.setConnectUser(sqlUser);

        // First, check if the table exists
        try {
            // Schema and table name are bound as parameters; the schema is taken to be the SQL
            // user's name.
            statement = connection.prepareSQLCommand("SELECT count(*) FROM \"PUBLIC\".\"TABLES\" "
                + "WHERE SCHEMA_NAME=? AND TABLE_NAME=?");
            statement.setString(1, sqlUser.getName().get());
            statement.setString(2, TABLE_NAME);

            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                final int count = resultSet.getInt(1); // 1-based index

                if (count == 0) {
                    // table doesn't exist, give up
                    LogFactory.writeLogEntry(getClass(),
                        "Table " + sqlUser.getName().get() + "." + TABLE_NAME + " doesn't exist.");
                    // This early return skips the second block, whose finally would otherwise
                    // close the connection, so it is closed here; the finally below still closes
                    // the statement and result set.
                    connection.closeConnection();
                    return;
                }
            } else {
                // When no row comes back the method only logs and goes on to the upserts.
                LogFactory.writeLogEntry(getClass(), "Unable to determine whether table " + sqlUser.getName().get()
                    + "." + TABLE_NAME + " exists.");
            }
        } catch (final SQLException e) {
            LogFactory.writeLogEntry(getClass(), "Error determining whether table " + sqlUser.getName().get() + "."
                + TABLE_NAME + " exists: " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");

            // Closed here because the throw skips the second block's finally.
            connection.closeConnection();
            throw new HdbException(e);
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    // ignore exceptions closing result set
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    // ignore exceptions closing statement set
                }
            }
        }

        // Insert or update the components
        try {
            // The table name is unqualified here, while the existence check looked it up under the
            // schema named after the user. The UPSERT binds name and flag as the row values and
            // uses the name again in the WHERE clause on SOFTWARE_COMPONENT.
            statement = connection
                .prepareSQLCommand("UPSERT \"" + TABLE_NAME + "\" VALUES(?,?) WHERE \"SOFTWARE_COMPONENT\"=?");

            // The same prepared statement is reused with new bindings for each component; the
            // first SQLException stops the loop at that component.
            for (Component component : COMPONENTS) {
                statement.setString(1, component.getName());
                statement.setString(2, component.getActivateString());
                statement.setString(3, component.getName());

                statement.executeUpdate();
            }
        } catch (SQLException e) {
            LogFactory.writeLogEntry(getClass(), "Error inserting component into table " + sqlUser.getName().get()
                + "." + TABLE_NAME + ": " + e.getMessage() + "(SQL error code: " + e.getErrorCode() + ")");

            throw new HdbException(e);
        } finally {
            // This finally closes the statement and the connection on success and on failure of
            // the upsert loop.
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    // ignore exceptions closing statement set
                }
            }

            // close database connection
            connection.closeConnection();
        }
    }

}
