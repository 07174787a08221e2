/*
 * Each test runs commands through StandinDatabase.run in a fresh directory and reads back the
 * outcome. parameters(dir) gives the set ini values keyed as file/section/key, and run returns the
 * printed lines. Two tests first create the SQL user and append a [destvers] line to
 * HdbsllibMem.txt. That line gives the basis release the command goes by when it runs as that
 * user.
 */
package com.sap.hdb.core.main.cmd.settings;

import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.parameters;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commands that set or read single ini parameters (SET_MERGE_DOG_OFF/ON,
 * SANITY_CALCENGINE_ENABLE_DEPRICATED_COMPONENT_FLAGS, CREATE_DATABASE_CONFIGURATIONS,
 * CHECK_DB_ISOLATION_LEVEL, SET_LOG_MODE_NORMAL) against the stand-in database server.
 */
class ConfigurationIT {

  @TempDir
  File dir;

  @Test
  void mergeDogIsSwitchedOffAndOn() throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=SET_MERGE_DOG_OFF");
    // OFF stores no under indexserver.ini/mergedog/active, and ON stores yes under the same key.
    assertEquals("no", parameters(dir).get("indexserver.ini/mergedog/active"));

    run(dir, "HDB_CMD_CLAZZ_NAME=SET_MERGE_DOG_ON");
    assertEquals("yes", parameters(dir).get("indexserver.ini/mergedog/active"));
  }

  @Test
  void sanityCalcengineEnablesTheDeprecatedComponentFlags() throws Exception {
    run(dir, "HDB_CMD_CLAZZ_NAME=SANITY_CALCENGINE_ENABLE_DEPRICATED_COMPONENT_FLAGS");

    // The flags are stored as the exact decimal value 8192.
    assertEquals("8192", parameters(dir).get("indexserver.ini/calcengine/enable_deprecated_component_flags"));
  }

  @Test
  void createDatabaseConfigurationsAsSystemUserSetsAllOptionalConfigurations() throws Exception {
    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_CONFIGURATIONS"));

    // Map equality means that these two parameters are the only ones set, with nothing beyond
    // them.
    assertEquals(Map.of("indexserver.ini/dynamic_result_cache/enable_implicit_match", "true",
        "indexserver.ini/sqlscript/enable_builtin_procedure_get_objects_in_ddl_statement", "true"), parameters(dir));
  }

  /** For an SQL user only the configurations of its basis release are set: 753 has the sqlscript one only. */
  @Test
  void createDatabaseConfigurationsAsSqlUserSetsThoseOfTheBasisRelease() throws Exception {
    createSqlUser(dir);
    // CREATE makes the file if it is absent, and APPEND keeps any lines already in it before the
    // release line is added.
    Files.writeString(new File(dir, "HdbsllibMem.txt").toPath(), "[destvers]753\n", StandardOpenOption.CREATE,
        StandardOpenOption.APPEND);

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_CONFIGURATIONS")));

    // Only the sqlscript key is set; the dynamic_result_cache key is left out for release 753.
    assertEquals(Map.of("indexserver.ini/sqlscript/enable_builtin_procedure_get_objects_in_ddl_statement", "true"), parameters(dir));
  }

  /** A cloud release counts as its on-premise release for every configuration: 777 as 754, which has both. */
  @Test
  void createDatabaseConfigurationsTakesACloudReleaseAsItsOnPremiseRelease() throws Exception {
    createSqlUser(dir);
    Files.writeString(new File(dir, "HdbsllibMem.txt").toPath(), "[destvers]777\n", StandardOpenOption.CREATE,
        StandardOpenOption.APPEND);

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_CONFIGURATIONS")));

    assertEquals(Map.of("indexserver.ini/dynamic_result_cache/enable_implicit_match", "true",
        "indexserver.ini/sqlscript/enable_builtin_procedure_get_objects_in_ddl_statement", "true"), parameters(dir));
  }

  @Test
  void checkDbIsolationLevelReportsTheIsolationOfTheTenants() throws Exception {
    // The tenant isolation comes back as the single word low.
    assertEquals(List.of("low"), run(dir, "HDB_CMD_CLAZZ_NAME=CHECK_DB_ISOLATION_LEVEL"));
  }

  @Test
  void setLogModeNormalEnablesArchivingAgain() throws Exception {
    // The log mode is set to overwrite first, so that SET_LOG_MODE_NORMAL has a change to make.
    run(dir, "HDB_CMD_CLAZZ_NAME=SET_LOG_MODE_OVERWRITE");

    // The first line names the outcome and the second the resulting mode; CHECK_LOG_MODE then
    // confirms normal on its own.
    assertEquals(List.of("ARCHIVING_ENABLED_SUCCESSFULLY", "normal"), run(dir, "HDB_CMD_CLAZZ_NAME=SET_LOG_MODE_NORMAL"));
    assertEquals(List.of("normal"), run(dir, "HDB_CMD_CLAZZ_NAME=CHECK_LOG_MODE"));
  }

  @Test
  void setLogModeNormalWithoutFullBackupAsksForOne() throws Exception {
    // Emptying the backup catalog leaves no full backup. The outcome then becomes
    // ARCHIVING_ENABLED_BUT_NO_BACKUP, while the mode still ends as normal.
    sql(dir, "DELETE FROM SYS.M_BACKUP_CATALOG");

    assertEquals(List.of("ARCHIVING_ENABLED_BUT_NO_BACKUP", "normal"), run(dir, "HDB_CMD_CLAZZ_NAME=SET_LOG_MODE_NORMAL"));
  }
}
