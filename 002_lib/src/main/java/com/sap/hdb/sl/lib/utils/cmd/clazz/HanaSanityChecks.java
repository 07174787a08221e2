/*
 * Runs the SANITY_REMOVE_LEGACY_CALC_SCENARIOS check through executeCmdClazzes and then writes
 * "true" to the writer.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

public class HanaSanityChecks extends BatchExecutionBase {

  protected HanaSanityChecks() {

  }

  @Override
  public void execute() {
    this.executeCmdClazzes(new CmdClazzNameIF[] {CmdClazzName.SANITY_REMOVE_LEGACY_CALC_SCENARIOS});

    this.writer.append("true");
  }

}
