package com.sap.hdb.core.main.cmd.roles;

import static com.sap.hdb.core.main.cmd.StandinDatabase.asSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.script;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.core.main.cmd.HdbCmd;
import com.sap.hdb.core.main.cmd.StandinDatabase;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The users and schemas around the SQL user SAPABAP1 on the stand-in database server: a free user
 * name, the shadow user, the VL schemas, the LCAALERTS schema and the schema mapping of an
 * authoring schema.
 */
class SchemaIT {

  private static final String AUTHORING_SCHEMA = "AUTHORING_SCHEMA_NAME=ABAP_CONTENT";

  @TempDir
  File dir;

  @Test
  void findUnusedSchemaNameProposesTheNextFreeAbapName() throws Exception {
    String sapabap1 = "DATABASE_SQL_USER_NAME=SAPABAP1";
    assertEquals(List.of("SAPABAP1"), run(dir, "HDB_CMD_CLAZZ_NAME=FIND_UNUSED_SCHEMA_NAME", sapabap1));

    createSqlUser(dir);

    assertEquals(List.of("SAPABAP2"), run(dir, "HDB_CMD_CLAZZ_NAME=FIND_UNUSED_SCHEMA_NAME", sapabap1));
  }

  @Test
  void shadowUserIsCreatedAndLogsOnWithItsPassword() throws Exception {
    String[] shadow = { "DATABASE_SQL_USER_NAME=SAPABAP1SHD", "DATABASE_SQL_USER_PASSWORD=Shadow12" };

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=CREATE_DATABASE_SHADOW_USER", shadow[0], shadow[1]));

    assertEquals("true", run(dir, "HDB_CMD_CLAZZ_NAME=IS_CONNECT_POSSIBLE", shadow[0], shadow[1]).get(0));
  }

  /** The first VL schema is SAPABAP1VL, the next SAPABAP1VLX; CREATE and DROP take the one named, in any case. */
  @Test
  void vlSchemasAreCreatedAndDropped() throws Exception {
    createSqlUser(dir);

    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=VL_SCHEMA", "ADD_OPTIONS=action=CREATE")));
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=VL_SCHEMA", "ADD_OPTIONS=action=CREATE")));
    assertEquals(List.of("false", "SCHEMA_EXIST"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=VL_SCHEMA",
        "ADD_OPTIONS=action=CREATE,schemaName=sapabap1vlx")));
    assertEquals(List.of("true"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=VL_SCHEMA",
        "ADD_OPTIONS=action=DROP,schemaName=sapabap1vl")));

    assertEquals("SAPABAP1,SAPABAP1VLX", value(dir, "SELECT LISTAGG(SCHEMA_NAME, ',') WITHIN GROUP (ORDER BY SCHEMA_NAME) "
        + "FROM SYS.SCHEMAS WHERE SCHEMA_OWNER = 'SAPABAP1'"));
  }

  /** The schema comes with the LCAPPS plugin's role, which the installation of liveCache creates. */
  @Test
  void lcaAlertsSchemaIsCreatedForTheUserOnceLcappsIsInstalled() throws Exception {
    createSqlUser(dir);
    script(dir, "CREATE ROLE AFL__SYS_AFL_LCAPPS_EXECUTE");

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_LCAALERTS_SCHEMA"));

    assertEquals("CREATE ANY,DELETE,DROP,INSERT,SELECT", value(dir, "SELECT LISTAGG(PRIVILEGE, ',') WITHIN GROUP "
        + "(ORDER BY PRIVILEGE) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'SAPABAP1' AND SCHEMA_NAME = 'LCAALERTS'"));
  }

  /**
   * DOES_SCHEMA_MAPPING_FOR_ABAP_EXIST with a user tells whether the authoring schema is mapped to
   * another one; a mapping to another user is refused.
   */
  @Test
  void schemaMappingIsCreatedCheckedAndDeleted() throws Exception {
    createSqlUser(dir);

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=CREATE_SCHEMA_MAPPING_FOR_ABAP", AUTHORING_SCHEMA));

    assertEquals(List.of("true"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_SCHEMA_MAPPING_FOR_ABAP_EXIST", AUTHORING_SCHEMA));
    assertEquals(List.of("false"), run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=DOES_SCHEMA_MAPPING_FOR_ABAP_EXIST",
        AUTHORING_SCHEMA)));
    HdbCmd.Result other = HdbCmd.run(dir, StandinDatabase.tenant("HDB_CMD_CLAZZ_NAME=CREATE_SCHEMA_MAPPING_FOR_ABAP",
        AUTHORING_SCHEMA, "DATABASE_SQL_USER_NAME=SAPABAP2", "DATABASE_SQL_USER_PASSWORD=Abap1234"));
    assertEquals(1, other.exitCode(), other.log());
    assertTrue(other.stderr().contains("already exists for a different physical schema"), other.stderr());

    run(dir, asSqlUser("HDB_CMD_CLAZZ_NAME=DELETE_SCHEMA_MAPPING_FOR_ABAP", AUTHORING_SCHEMA));

    assertEquals(List.of("false"), run(dir, "HDB_CMD_CLAZZ_NAME=DOES_SCHEMA_MAPPING_FOR_ABAP_EXIST", AUTHORING_SCHEMA));
  }
}
