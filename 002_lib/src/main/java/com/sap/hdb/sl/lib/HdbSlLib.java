/*
 * Contract for the library's entry point: logging, command-class runners, version lookup and
 * closing shared JDBC connections.
 */
package com.sap.hdb.sl.lib;

import com.sap.hdb.sl.lib.logging.LogManager;
import com.sap.hdb.sl.lib.manifest.HdbSlLibVersion;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzRunner;

public interface HdbSlLib {
	LogManager getLogManager();
	CmdClazzRunner getCmdClazzRunner(String[] args);
	HdbSlLibVersion getVersion();
	void closeJdbcConnections();
}
