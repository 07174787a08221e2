/*
 * The tests feed parameters to the commands as XML_PARAMETERS strings, from an XML file or on
 * stdin. They inspect the results through parameters(dir) for the tenant's ini values, value and
 * systemDatabaseValue for single SQL results, and the parameter file in the temporary directory.
 * Parameters set from the XML input without Persistent true are written to that file as
 * file|section|key|old value, with null where no value existed. The restoring commands unset those
 * entries and delete the file, so each set is checked together with its undo in the same test.
 * SYS.ACCEPTED_STATEMENTS shows which statements reached the database.
 */
package com.sap.hdb.core.main.cmd.settings;

import static com.sap.hdb.core.main.cmd.StandinDatabase.parameters;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.systemDatabaseValue;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ENABLE_DISTRIBUTION and DISABLE_DISTRIBUTION, the batches around a load or recovery that run them
 * (ABAP_PRE_LOAD_EXECUTION, ABAP_PRE_RECOVERY_EXECUTION) and undo them (JAVA_POST_LOAD_EXECUTION,
 * ABAP_POST_RECOVERY_EXECUTION through RECLAIM_LOG and RESTORE_DATABASE_SETTINGS) against the
 * stand-in database server.
 */
class DistributionIT {

  /** Lines of the parameter file that ENABLE_DISTRIBUTION writes and RESTORE_DATABASE_SETTINGS reads. */
  private static final String PARAMETER_FILE = "HdbLoadParameterValues.txt";

  /**
   * One XML parameter that sets indexserver.ini joins translator_cache_size to 4000. Some tests
   * replace its opening tag to put another parameter in front of it.
   */
  private static final String TRANSLATOR_CACHE_SIZE = "XML_PARAMETERS=<Parameters><Parameter>"
      + "<ConfigurationFile>indexserver.ini</ConfigurationFile><Section>joins</Section>"
      + "<ParameterName>translator_cache_size</ParameterName><ParameterValue>4000</ParameterValue></Parameter></Parameters>";

  @TempDir
  File dir;

  /** A parameter of an unknown ini file is skipped, the others are set. */
  @Test
  void enableDistributionSavesTheOldValuesThatRestoreDatabaseSettingsUnsets() throws Exception {
    // The replace places a nosuch.ini parameter first inside Parameters. The command therefore
    // meets the unknown file before the known one and must carry on past it.
    run(dir, "HDB_CMD_CLAZZ_NAME=ENABLE_DISTRIBUTION", "SAP_SID=ABC", "SCHEMA_NAME=SAPABAP1",
        TRANSLATOR_CACHE_SIZE.replace("<Parameters>", "<Parameters><Parameter><ConfigurationFile>nosuch.ini</ConfigurationFile>"
            + "<Section>joins</Section><ParameterName>size</ParameterName><ParameterValue>1</ParameterValue></Parameter>"));

    Map<String, String> parameters = parameters(dir);
    // bw_schema gets the schema and the same name with SHD appended.
    assertEquals("SAPABAP1,SAPABAP1SHD", parameters.get("global.ini/table_placement/bw_schema"));
    assertEquals("statement", parameters.get("indexserver.ini/distribution/client_distribution_mode"));
    assertEquals("4000", parameters.get("indexserver.ini/joins/translator_cache_size"));
    // Only the XML parameter is listed, with null because it had no value before. nosuch.ini is
    // absent, and bw_schema and client_distribution_mode are not recorded here.
    assertEquals(List.of("indexserver.ini|joins|translator_cache_size|null"), Files.readAllLines(new File(dir, PARAMETER_FILE).toPath()));
    // After the enable, the public synonym TABLE_PLACEMENT points to _SYS_RT.TABLE_PLACEMENT.
    assertEquals("_SYS_RT.TABLE_PLACEMENT", value(dir, "SELECT OBJECT_SCHEMA || '.' || OBJECT_NAME FROM SYS.SYNONYMS "
        + "WHERE SCHEMA_NAME = 'PUBLIC' AND SYNONYM_NAME = 'TABLE_PLACEMENT'"));

    run(dir, "HDB_CMD_CLAZZ_NAME=RESTORE_DATABASE_SETTINGS");

    parameters = parameters(dir);
    // An old value of null makes the restore remove the parameter rather than set it back.
    assertNull(parameters.get("indexserver.ini/joins/translator_cache_size"));
    // The statistics server ends as active true after the restore, although this test never set
    // that key.
    assertEquals("true", parameters.get("indexserver.ini/statisticsserver/active"));
    assertFalse(new File(dir, PARAMETER_FILE).exists());
  }

  @Test
  void disableDistributionTakesTheSchemaOutOfTablePlacement() throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=ENABLE_DISTRIBUTION", "SAP_SID=ABC", "SCHEMA_NAME=SAPABAP1");

    run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_DISTRIBUTION", "SCHEMA_NAME=SAPABAP1");

    // No table_placement row is left in any ini file, so taking out the only schema removes the
    // section's values rather than leaving an empty bw_schema.
    assertEquals("0", value(dir, "SELECT COUNT(*) FROM SYS.M_INIFILE_CONTENTS WHERE SECTION = 'table_placement'"));
  }

  /** A schema whose name begins another's in bw_schema gets entries of its own and loses only those. */
  @Test
  void theSchemaOfAnotherSystemWithALongerNameStaysApart() throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=ENABLE_DISTRIBUTION", "SAP_SID=ABC", "SCHEMA_NAME=SAPABAP10");
    run(dir, "HDB_CMD_CLAZZ_NAME=ENABLE_DISTRIBUTION", "SAP_SID=DEF", "SCHEMA_NAME=SAPABAP1");

    // The second schema is appended after the first. SAPABAP1 is a prefix of SAPABAP10, which is
    // exactly what this test exercises.
    assertEquals("SAPABAP10,SAPABAP10SHD,SAPABAP1,SAPABAP1SHD", parameters(dir).get("global.ini/table_placement/bw_schema"));

    run(dir, "HDB_CMD_CLAZZ_NAME=DISABLE_DISTRIBUTION", "SCHEMA_NAME=SAPABAP1");

    // Only the exact entries SAPABAP1 and SAPABAP1SHD are removed. A prefix match would also have
    // taken both SAPABAP10 entries.
    assertEquals("SAPABAP10,SAPABAP10SHD", parameters(dir).get("global.ini/table_placement/bw_schema"));
  }

  @Test
  void abapPreLoadAndJavaPostLoadExecutionSetAndUnsetTheLoadParameters() throws Exception {
    // No SCHEMA_NAME is given, so the schema comes from the SID: ABC gives SAPABC and SAPABCSHD.
    run(dir, "HDB_CMD_CLAZZ_NAME=ABAP_PRE_LOAD_EXECUTION", "SAP_SID=ABC", TRANSLATOR_CACHE_SIZE);

    Map<String, String> parameters = parameters(dir);
    assertEquals("SAPABC,SAPABCSHD", parameters.get("global.ini/table_placement/bw_schema"));
    assertEquals("4000", parameters.get("indexserver.ini/joins/translator_cache_size"));

    run(dir, "HDB_CMD_CLAZZ_NAME=JAVA_POST_LOAD_EXECUTION");

    assertNull(parameters(dir).get("indexserver.ini/joins/translator_cache_size"));
    assertFalse(new File(dir, PARAMETER_FILE).exists());
    // The post-load batch also reclaims the log, recorded exactly once among the accepted
    // statements.
    assertEquals("1", value(dir, "SELECT COUNT(*) FROM SYS.ACCEPTED_STATEMENTS WHERE STATEMENT_STRING = 'ALTER SYSTEM RECLAIM LOG'"));
  }

  /**
   * With HDB_IMPORT_STAISTICS_OFF the statistics server goes off until the post-recovery batch;
   * on the multiple-container system the allocation limit goes to SYSTEMDB.
   */
  @Test
  void abapPreRecoveryExecutionStopsStatisticsUntilAbapPostRecoveryExecution() throws Exception {
    // The map gives the run HDB_IMPORT_STAISTICS_OFF=1, and SYSTEMDB_PASSWORD adds the logon for
    // the system database that the allocation limit needs.
    run(dir, Map.of("HDB_IMPORT_STAISTICS_OFF", "1"), "HDB_CMD_CLAZZ_NAME=ABAP_PRE_RECOVERY_EXECUTION", "SAP_SID=ABC",
        StandinDatabase.SYSTEMDB_PASSWORD,
        "XML_PARAMETERS=<Parameters><Parameter><ConfigurationFile>global.ini</ConfigurationFile><Section>memorymanager</Section>"
            + "<ParameterName>global_allocation_limit</ParameterName><ParameterValue>65536</ParameterValue></Parameter></Parameters>");

    Map<String, String> parameters = parameters(dir);
    assertEquals("false", parameters.get("indexserver.ini/statisticsserver/active"));
    // The allocation limit is missing from the tenant's values. Instead it is found on the SYSTEM
    // layer of the system database, read through systemDatabaseValue.
    assertNull(parameters.get("global.ini/memorymanager/global_allocation_limit"));
    assertEquals("65536", systemDatabaseValue(dir, "SELECT VALUE FROM SYS.M_INIFILE_CONTENTS WHERE LAYER_NAME = 'SYSTEM' "
        + "AND KEY = 'global_allocation_limit'"));

    run(dir, "HDB_CMD_CLAZZ_NAME=ABAP_POST_RECOVERY_EXECUTION");

    // The post-recovery batch sets the statistics server back to true and reclaims the log once.
    assertEquals("true", parameters(dir).get("indexserver.ini/statisticsserver/active"));
    assertEquals("1", value(dir, "SELECT COUNT(*) FROM SYS.ACCEPTED_STATEMENTS WHERE STATEMENT_STRING = 'ALTER SYSTEM RECLAIM LOG'"));
  }

  /** Without the password of SYSTEMDB the allocation limit cannot go there: the run fails and names it. */
  @Test
  void theAllocationLimitOfAMultipleContainerSystemNeedsTheSystemDatabasePassword() throws Exception {
    // tenant without SYSTEMDB_PASSWORD, with the same global.ini allocation parameter that the
    // pre-recovery test sends to SYSTEMDB.
    HdbCmd.Result result = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=ENABLE_DISTRIBUTION", "SAP_SID=ABC",
        "XML_PARAMETERS=<Parameters><Parameter><ConfigurationFile>global.ini</ConfigurationFile><Section>memorymanager</Section>"
            + "<ParameterName>global_allocation_limit</ParameterName><ParameterValue>65536</ParameterValue></Parameter></Parameters>"));

    // Exit code 1, and stderr names the parameter that would have supplied the missing password.
    assertEquals(1, result.exitCode());
    assertTrue(result.stderr().contains("SYSTEM_DATABASE_SYSTEM_USER_PASSWORD"), result.stderr());
  }

  /** A persistent parameter is set for good; the others are set with their old value saved for RESTORE_DATABASE_SETTINGS. */
  @Test
  void setDatabaseParameterSetsTheParametersOfTheXmlFile() throws Exception {
    File xml = new File(dir, "parameters.xml");
    // The file lists the allocation limit without Persistent and translator_cache_size with
    // Persistent true.
    Files.writeString(xml.toPath(), "<Parameters>\n"
        + "  <Parameter>\n    <ConfigurationFile>global.ini</ConfigurationFile>\n    <Section>memorymanager</Section>\n"
        + "    <ParameterName>global_allocation_limit</ParameterName>\n    <ParameterValue>65536</ParameterValue>\n  </Parameter>\n"
        + "  <Parameter>\n    <ConfigurationFile>indexserver.ini</ConfigurationFile>\n    <Section>joins</Section>\n"
        + "    <ParameterName>translator_cache_size</ParameterName>\n    <ParameterValue>4000</ParameterValue>\n"
        + "    <Persistent>true</Persistent>\n  </Parameter>\n</Parameters>\n");

    run(dir, "HDB_CMD_CLAZZ_NAME=SET_DATABASE_PARAMETER", "XML_PARAMETER_FILE=" + xml);

    // Both values are set, whatever their Persistent flag says.
    assertEquals(Map.of("global.ini/memorymanager/global_allocation_limit", "65536", "indexserver.ini/joins/translator_cache_size",
        "4000"), parameters(dir));
    // Only the allocation limit, which is not persistent, gets a line for the restore, with null
    // as its old value. translator_cache_size stays set for good.
    assertEquals(List.of("global.ini|memorymanager|global_allocation_limit|null"),
        Files.readAllLines(new File(dir, PARAMETER_FILE).toPath()));
  }

  /** The parameters may come on stdin too, as XML_PARAMETERS. */
  @Test
  void setDatabaseParameterTakesTheXmlParametersFromStdin() throws Exception {
    // The whole XML_PARAMETERS line, prefix included, goes to stdin as one line ending in a
    // newline. READ_FROM_STDIN=true makes the command read it there.
    HdbCmd.Result result = HdbCmd.runWithStdin(dir, TRANSLATOR_CACHE_SIZE + "\n",
        StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=SET_DATABASE_PARAMETER", "READ_FROM_STDIN=true"));

    // On failure, stderr is shown as the message.
    assertEquals(0, result.exitCode(), result.stderr());
    assertEquals(Map.of("indexserver.ini/joins/translator_cache_size", "4000"), parameters(dir));
  }
}
