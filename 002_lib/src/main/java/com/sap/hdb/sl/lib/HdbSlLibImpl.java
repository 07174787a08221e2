/*
 * Implements the library interface as a thin delegate: each call forwards to a static factory or
 * builds a fresh object, so the instance itself holds no state.
 */
package com.sap.hdb.sl.lib;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.logging.LogManager;
import com.sap.hdb.sl.lib.manifest.HdbManifest;
import com.sap.hdb.sl.lib.manifest.HdbSlLibManifest;
import com.sap.hdb.sl.lib.manifest.HdbSlLibVersion;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzRunner;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzRunnerImpl;

class HdbSlLibImpl implements HdbSlLib {
	/**
	 * Package-private, so callers obtain instances through HdbSlLibFactory.
	 */
	HdbSlLibImpl() {
	}

	@Override
	public LogManager getLogManager() {
		return LogFactory.getLogManager();
	}

	@Override
	public CmdClazzRunner getCmdClazzRunner(String[] args) {
		return new CmdClazzRunnerImpl(args);
	}

	@Override
	public HdbSlLibVersion getVersion() {
		// A new manifest and version object are built on every call; nothing is cached here.
		HdbManifest hdbManifest = new HdbSlLibManifest();
		return new HdbSlLibVersion(hdbManifest);
	}

	@Override
	public void closeJdbcConnections() {
		JdbcConnectionFactory.closeAllConnections();
	}
}
