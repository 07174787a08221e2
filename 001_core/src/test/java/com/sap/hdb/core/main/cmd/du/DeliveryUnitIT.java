/*
 * Runs the delivery-unit and plugin commands against the tenant. DU_PLUGIN_DUMP writes the
 * installed components in a fixed text layout, and DU_CHECK reads that layout back as what a
 * destination needs. DU_CHECK and STACK_CHECK also take a stack.xml, whose DU and PLUGIN entries
 * they compare by version, splevel and patchlevel with what is installed. Tests that grant to
 * SAPABAP1 create that user first, and each grant is checked with a query on the SYS views.
 */
package com.sap.hdb.core.main.cmd.du;

import static com.sap.hdb.core.main.cmd.StandinDatabase.createSqlUser;
import static com.sap.hdb.core.main.cmd.StandinDatabase.run;
import static com.sap.hdb.core.main.cmd.StandinDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DU_PLUGIN_DUMP, DU_CHECK, STACK_CHECK, ADD_PRIVILEGES_FOR_EPM and DOES_LCAPPS_EXECUTE_ROLE_EXIST
 * against the stand-in database server, whose repository holds the delivery units HANA_UMML 2.0.3
 * and HANA_XS_BASE 1.5.0 and whose one plugin is EPMMDS of the database's version.
 */
class DeliveryUnitIT {

  @TempDir
  File dir;

  /** A stack of HANA_UMML as installed, HANA_XS_BASE newer, HANA_NEW, EPMMDS as installed and a component of another kind. */
  private String stackXml() throws Exception {
    // The file lies in the test's own directory, so each test writes it afresh.
    File stack = new File(dir, "stack.xml");
    // HANA_UMML 2.0.3 matches the installed unit, HANA_XS_BASE 1.6.0 is newer than the installed
    // 1.5.0, and HANA_NEW is not installed.
    Files.write(stack.toPath(), List.of("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<stack name=\"test\">", "  <components>",
        "    <component type=\"DU\" name=\"HANA_UMML\" version=\"2\" splevel=\"0\" patchlevel=\"3\" vendor=\"example.com\"/>",
        "    <component type=\"DU\" name=\"HANA_XS_BASE\" version=\"1\" splevel=\"6\" patchlevel=\"0\"/>",
        "    <component type=\"DU\" name=\"HANA_NEW\" version=\"1\" splevel=\"0\" patchlevel=\"0\"/>",
        "    <component type=\"PLUGIN\" name=\"EPMMDS\" version=\"2.0\" splevel=\"59\" patchlevel=\"0\"/>",
        "    <component type=\"SWC\" name=\"BASIS\" version=\"754\" splevel=\"3\" patchlevel=\"0\"/>", "  </components>", "</stack>"));
    // Returned as a ready STACK_XML argument.
    return "STACK_XML=" + stack;
  }

  @Test
  void dumpListsThePluginsAndDeliveryUnitsWhichDuCheckReadsBack() throws Exception {
    List<String> dump = run(dir, "HDB_CMD_CLAZZ_NAME=DU_PLUGIN_DUMP");
    // Plugins come before delivery units, and each block is headed by its count and column names
    // and closed by an empty line.
    assertEquals(List.of("#Hana components file", "", "#Installed plugins:1", "#name,version,splevel,patchlevel", "EPMMDS,2.0,59,0",
        "", "#Installed delivery units:2", "#name,version,splevel,patchlevel", "HANA_UMML,2,0,3", "HANA_XS_BASE,1,5,0", ""), dump);

    // the dump of a destination with a newer HANA_XS_BASE
    List<String> destination = new ArrayList<>(dump);
    // Raising only the patchlevel, from 0 to 1, is enough for DU_CHECK to demand an upgrade.
    destination.set(destination.indexOf("HANA_XS_BASE,1,5,0"), "HANA_XS_BASE,1,5,1");
    File file = new File(dir, "HDBDESTCOMP.DMP");
    Files.write(file.toPath(), destination);
    // The dump is passed as HDBDESTCOMP inside ADD_OPTIONS; its message starts with a space, while
    // the stack-based messages below start with DU.
    assertEquals(List.of("false", " HANA_XS_BASE has version on the db: 1.5.0 and has to be upgraded to version 1.5.1"),
        run(dir, "HDB_CMD_CLAZZ_NAME=DU_CHECK", "ADD_OPTIONS=HDBDESTCOMP=" + file));
  }

  @Test
  void duCheckReportsTheUnitsOfTheStackToInstallAndGrantsTheRolesOfHanaUmml() throws Exception {
    createSqlUser(dir);

    // HANA_UMML matches and gets no line, HANA_XS_BASE 1.5.0 is below 1.6.0, and HANA_NEW is
    // missing; EPMMDS and BASIS produce no line either.
    assertEquals(List.of("false", "DU HANA_XS_BASE has version on the db: 1.5.0 and has to be upgraded to version 1.6.0",
        "DU HANA_NEW with version 1.0.0 is not installed on the database! "),
        run(dir, "HDB_CMD_CLAZZ_NAME=DU_CHECK", stackXml(), "DATABASE_SQL_USER_NAME=SAPABAP1"));
    // With a SQL user named, DU_CHECK also grants that user the UMMLUser role of HANA_UMML, with
    // _SYS_REPO as grantor, exactly once.
    assertEquals("1", value(dir, "SELECT COUNT(*) FROM SYS.GRANTED_ROLES WHERE GRANTEE = 'SAPABAP1' "
        + "AND ROLE_NAME = 'umml.roles::UMMLUser' AND GRANTOR = '_SYS_REPO'"));
  }

  @Test
  void stackCheckListsTheDatabaseComponentsOfTheStack() throws Exception {
    // BASIS is left out, and the DU and PLUGIN entries are listed in the order of the stack.
    assertEquals(List.of("true", "HANA_UMML,HANA_XS_BASE,HANA_NEW,EPMMDS"),
        run(dir, "HDB_CMD_CLAZZ_NAME=STACK_CHECK", stackXml(), "STACK_CHECK_ACTION=GET_HANA_COMPONENTS"));
  }

  @Test
  void stackCheckTellsWhetherAComponentOfTheStackIsToBeInstalled() throws Exception {
    String stack = stackXml();
    // The second line tells whether to install: true for HANA_XS_BASE, since 1.5.0 is older than
    // 1.6.0, and false for EPMMDS, whose version matches the installed plugin.
    assertEquals(List.of("true", "true", "HANA_XS_BASE: Missing or older software component found in DB."), run(dir,
        "HDB_CMD_CLAZZ_NAME=STACK_CHECK", stack, "STACK_CHECK_ACTION=CHECK_HANA_COMPONENT", "COMPONENT_NAME=HANA_XS_BASE"));
    assertEquals(List.of("true", "false", "EPMMDS: Software component already installed."),
        run(dir, "HDB_CMD_CLAZZ_NAME=STACK_CHECK", stack, "STACK_CHECK_ACTION=CHECK_HANA_COMPONENT", "COMPONENT_NAME=EPMMDS"));
  }

  @Test
  void epmPrivilegesAreGrantedWhileTheEpmPluginIsInstalled() throws Exception {
    createSqlUser(dir);

    run(dir, "HDB_CMD_CLAZZ_NAME=ADD_PRIVILEGES_FOR_EPM", "DATABASE_SQL_USER_NAME=SAPABAP1");
    // Five privileges on _SYS_EPM reach SAPABAP1 because the EPMMDS plugin is installed.
    assertEquals("5", value(dir, "SELECT COUNT(*) FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = 'SAPABAP1' AND SCHEMA_NAME = '_SYS_EPM'"));
  }

  @Test
  void lcAppsIsNotInstalled() throws Exception {
    // The server has no LCAPPS role, yet the command writes false and an explanation and still
    // ends with exit code 0, as run requires.
    List<String> lines = run(dir, "HDB_CMD_CLAZZ_NAME=DOES_LCAPPS_EXECUTE_ROLE_EXIST");
    assertEquals("false", lines.get(0));
    assertTrue(lines.get(1).contains("AFL__SYS_AFL_LCAPPS_EXECUTE , AFL role does not found or LCAPPs pluging is not installed"),
        lines.toString());
  }
}
