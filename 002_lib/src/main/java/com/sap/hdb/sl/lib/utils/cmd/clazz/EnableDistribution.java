/*
 * Prepares a database for table distribution by writing default distribution and table placement
 * settings, applying the parameters from an XML document, and creating a public TABLE_PLACEMENT
 * synonym. setArguments must run first, because it resolves the database, users, SID, schema
 * names, JDBC driver and optional XML parameters that execute needs. setJdbcConnection can supply
 * a connection beforehand; otherwise execute opens one. execute writes the defaults before the XML
 * parameters, so the XML can override any default except bw_schema, which it refuses. Earlier
 * values of XML-set parameters are recorded in a pipe-separated file, and on multi-DB systems
 * global_allocation_limit is routed to the system database.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import static com.sap.hdb.sl.lib.instance.DatabaseXmlParameter.DEFAULT_PARAMETER_VALUES;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration.ConfigFileName;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.DatabaseStatisticsServer;
import com.sap.hdb.sl.lib.instance.DatabaseSynonym;
import com.sap.hdb.sl.lib.instance.DatabaseTable;
import com.sap.hdb.sl.lib.instance.DatabaseXmlParameter;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.SchemaName;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.instance.XmlParameters;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentFactory;
import com.sap.hdb.sl.lib.operating.system.HdbEnvironmentVariable;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.SystemDatabaseSystemUserFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnableDistribution implements CmdClazz {

  private Sid sapSid = null;
  private SchemaName schemaName = null;
  private SchemaName shadowSchemaName = null;
  private Database database = null;
  private Database systemDatabase = null;
  private DatabaseSystemUser systemUser = null;
  private DatabaseSystemUser systemDatabaseUser = null;
  private JdbcDriver jdbcDriver = null;
  private JdbcConnection connection = null;
  private XmlParameters xmlParameters;
  /**
   * Filled only inside setParameterValues on multi-DB systems, and applied once after its loop
   * over the parameter nodes.
   */
  private DatabaseXmlParameter systemDbParameter = null;

  protected EnableDistribution() {
  }

  public void setArguments(CmdClazzParameterMap parameters) {
    database = InstanceFactory.getDatabaseInstance(parameters);
    systemUser = DatabaseSystemUserFactory.getUser(parameters);
    sapSid = new Sid(parameters.get(CmdClazzParameterName.SAP_SID).getValue());
    try {
      schemaName = new SchemaName(parameters.get(CmdClazzParameterName.SCHEMA_NAME).getValue());
      // If the schema name is rejected, both names fall back to null, and
      // setDefaultParameterValues then replaces bw_schema instead of merging into it.
      shadowSchemaName = new SchemaName(schemaName + "SHD");
    } catch (HdbException e) {
      schemaName = null;
      shadowSchemaName = null;
    }
    jdbcDriver = new JdbcDriver(parameters);
    // A ready XmlParameters object takes precedence over a parameter file; with neither,
    // xmlParameters stays null and setParameterValues returns at once.
    if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETERS)) {
      xmlParameters = (XmlParameters) parameters.get(CmdClazzParameterName.XML_PARAMETERS);
    } else if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETER_FILE)) {
      xmlParameters = new XmlParameters(parameters);
    }
    // The system database and its user are resolved only when the system database password is
    // supplied; without them a multi-DB global_allocation_limit parameter aborts
    // setParameterValues.
    if (parameters.containsKey(CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD)) {
      systemDatabaseUser = SystemDatabaseSystemUserFactory.getUser(parameters);
      systemDatabase = InstanceFactory.getSystemDatabaseInstance(parameters);
    }
  }

  public void execute() {

    // A connection given through setJdbcConnection is reused; one is opened only when none is set.
    if (null == connection) {
      connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
    }
    // Defaults go first so that the XML parameters written afterwards win for the same key.
    setDefaultParameterValues();
    setParameterValues();
    createPublicTablePlacementSynonym();
  }

  /**
   * Creates the TABLE_PLACEMENT synonym only when none exists, pointing it at SYS.TABLE_PLACEMENT
   * if present, else at _SYS_RT.TABLE_PLACEMENT; if neither table exists, a log entry is the only
   * effect.
   */
  private void createPublicTablePlacementSynonym() {
    DatabaseSynonym synonym = new DatabaseSynonym("TABLE_PLACEMENT");
    DatabaseTable table = new DatabaseTable("TABLE_PLACEMENT");
    table.setSchemaName("SYS");
    if (!synonym.exists(connection)) {
      if (table.exists(connection)) {
        synonym.create(connection, table);
      } else {
        table.setSchemaName("_SYS_RT");
        if (table.exists(connection)) {
          synonym.create(connection, table);
        } else {
          LogFactory.writeLogEntry(getClass(), "Table TABLE_PLACEMENT does not exist!");
        }
      }
    }
  }

  /**
   * No result is written for this command, so the writer is ignored.
   */
  public void setResultFileWriter(ResultFileWriter writer) {
    // do nothing
  }

  /**
   * Sets client_distribution_mode in the INDEXSERVER_INI distribution section, and method and
   * prefix in the GLOBAL_INI table_placement section, to their DEFAULT_PARAMETER_VALUES entries,
   * and merges the BW schema names into bw_schema.
   */
  private void setDefaultParameterValues() {
    DatabaseConfiguration indexServerConfig = new DatabaseConfiguration(connection, systemUser, ConfigFileName.INDEXSERVER_INI);
    DatabaseConfigurationSection distributionSection = indexServerConfig.getSection("distribution");
    distributionSection.setParameter("client_distribution_mode", DEFAULT_PARAMETER_VALUES.get(ConfigFileName.INDEXSERVER_INI).get("distribution").get("client_distribution_mode"));
    DatabaseConfiguration globalConfig = new DatabaseConfiguration(connection, systemUser, ConfigFileName.GLOBAL_INI);
    DatabaseConfigurationSection tablePlacementSection = globalConfig.getSection("table_placement");
    tablePlacementSection.setParameter("method", DEFAULT_PARAMETER_VALUES.get(ConfigFileName.GLOBAL_INI).get("table_placement").get("method"));
    String bwSchemaValue = tablePlacementSection.getParameterValue("bw_schema");
    // Without a valid schema name the current bw_schema is discarded and rebuilt from the SID's
    // string form, so a Sid printing as X gives SAPX,SAPXSHD.
    if (schemaName == null) {
      bwSchemaValue = ("SAP" + sapSid + "," + "SAP" + sapSid + "SHD");
    } else {
      // A missing bw_schema is treated as an empty list, so the first appended name gets no
      // leading comma.
      if (bwSchemaValue == null) {
        bwSchemaValue = "";
      }
      // Entry check: a name is appended only if it is not already an entry of the list, e.g. ""
      // becomes "SAPX", then "SAPX,SAPXSHD".
      if (!("," + bwSchemaValue + ",").contains("," + schemaName.getValue() + ",")) {
        if (bwSchemaValue.length() > 0) {
          bwSchemaValue += ",";
        }
        bwSchemaValue += schemaName.getValue();
      }
      // Wrapping both sides in commas keeps a longer entry from matching: with bw_schema SAPXSHD
      // and schema SAPX, ",SAPXSHD," lacks ",SAPX,", so SAPX is appended to give SAPXSHD,SAPX, and
      // SAPXSHD is not added again.
      if (!("," + bwSchemaValue + ",").contains("," + shadowSchemaName.getValue() + ",")) {
        if (bwSchemaValue.length() > 0) {
          bwSchemaValue += ",";
        }
        bwSchemaValue += shadowSchemaName.getValue();
      }
    }
    tablePlacementSection.setParameter("bw_schema", bwSchemaValue);
    tablePlacementSection.setParameter("prefix", DEFAULT_PARAMETER_VALUES.get(ConfigFileName.GLOBAL_INI).get("table_placement").get("prefix"));
    // When this environment variable is set, its name and value are logged and the statistics
    // server is switched off through the system user.
    HdbEnvironmentVariable var = HdbEnvironmentFactory.getVariable("HDB_IMPORT_STAISTICS_OFF");
    if(var.isSet()) {
      LogFactory.writeLogEntry(getClass(), "Variable: " + var.getName().get() + " is set with value: " + var.getValue().get());
      DatabaseStatisticsServer statServer = new DatabaseStatisticsServer();
      statServer.setOff(connection, systemUser);      
      
    }
  }

  /**
   * Applies each Parameter element of the XML document to the tenant configuration, writing the
   * prior value of each non-default, non-persistent parameter to the parameter file just before it
   * is overwritten.
   */
  private void setParameterValues() {
    if (xmlParameters == null) {
      return;
    }
    // FileWriter opens without append, so each run replaces this file, even when the document has
    // no Parameter elements.
    File parameterFile = new File(AbapPreLoadExecution.PARAMETER_FILE_NAME);
    BufferedWriter bw = null;
    try {
      bw = new BufferedWriter(new FileWriter(parameterFile));

      NodeList parameterNodes = xmlParameters.getParameterXmlDocument().getElementsByTagName("Parameter");

      for (int i = 0; i < parameterNodes.getLength(); ++i) {

        Node parameterNode = parameterNodes.item(i);
        DatabaseXmlParameter parameter;

        // An HdbException from parsing skips only that node; any other exception is logged and
        // aborts the whole run.
        try {
          parameter = DatabaseXmlParameter.fromXml(parameterNode);
        } catch (HdbException e) {
          LogFactory.writeLogEntry(getClass(), "Invalid parameter: " + e.getMessage());
          continue;
        } catch (Exception e) {
          LogFactory.writeLogEntry(getClass(), "Invalid parameter: " + e.getMessage());
          throw new HdbException(e);
        }

        // The section name is compared ignoring case and the parameter name exactly; the same
        // matching is used for global_allocation_limit below.
        if (ConfigFileName.GLOBAL_INI == parameter.getConfigurationFileName() && "table_placement".equalsIgnoreCase(parameter.getSectionName()) && "bw_schema".equals(parameter.getParameterName()))      {
          LogFactory.writeLogEntry(DatabaseXmlParameter.class, "Illegal parameter. Parameter 'bw_schema' is set automatically and cannot be overwritten.");
          continue;
        }
        // On multi-DB systems global_allocation_limit goes to the system database after the loop;
        // if it appears several times, only the last one is applied. Without the system database
        // user the run fails here.
        if (connection.isMultiDB()) {
          if (ConfigFileName.GLOBAL_INI == parameter.getConfigurationFileName() && "memorymanager".equalsIgnoreCase(parameter.getSectionName()) && "global_allocation_limit".equals(parameter.getParameterName()))       {
            if (null == systemDatabase) {
              throw new HdbException("Parameter global_allocation_limit is set in the system database, which needs " + CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD + ".");
            }
            systemDbParameter = parameter;
            continue;
          }
        }
        DatabaseConfiguration databaseConfiguration = new DatabaseConfiguration(connection, systemUser, parameter.getConfigurationFileName());

        DatabaseConfigurationSection databaseConfigurationSection = databaseConfiguration.getSection(parameter.getSectionName());

        // Each line has the form file|section|name|old value; a missing old value becomes the text
        // null through string concatenation.
        if (!parameter.isDefaultParameter() && !parameter.isPersistent()) {
          String oldParameterValue = databaseConfigurationSection.getParameterValue(parameter.getParameterName());
          bw.write(parameter.getConfigurationFileName().toString() + "|" + parameter.getSectionName().toString() + "|" + parameter.getParameterName() + "|" + oldParameterValue);
          bw.newLine();
        }

        databaseConfigurationSection.setParameter(parameter.getParameterName(), parameter.getParameterValue());
      }
      // This connection logs on as the system database user, whose configuration then receives the
      // held-back parameter.
      if (null != systemDbParameter) {
        JdbcConnection systemDBconn = JdbcConnectionFactory.getInstance(jdbcDriver, systemDatabase);
        systemDBconn.setConnectUser(systemDatabaseUser);
        DatabaseConfiguration databaseConfiguration = new DatabaseConfiguration(systemDBconn, systemDatabaseUser, systemDbParameter.getConfigurationFileName());
        DatabaseConfigurationSection databaseConfigurationSection = databaseConfiguration.getSection(systemDbParameter.getSectionName());
        databaseConfigurationSection.setParameter(systemDbParameter.getParameterName(), systemDbParameter.getParameterValue());
      }
    } catch (IOException e) {
      // Write failures are logged with the file path and rethrown as HdbException; a failing close
      // in the finally block is ignored.
      LogFactory.writeLogEntry(getClass(), "Error writing database parameter values to file '" + parameterFile + "': " + e.getMessage());
      throw new HdbException(e);
    } finally {
      if (bw != null) {
        try {
          bw.close();
        } catch (IOException e) {} } }
  }
  
  /**
   * Lets a caller provide the connection before execute; it is then used for every tenant setting
   * and for the synonym.
   */
  public void setJdbcConnection(JdbcConnection connection) {
    this.connection = connection;
  }
}
