/*
 * Checks how JdbcDriver finds its jar from the JDBC_PATH parameter: without the parameter the
 * driver is absent but still names its class, and with JDBC_PATH set to a directory that holds
 * ngdbc.jar it resolves to a file in that directory.
 */
package com.sap.hdb.sl.lib.connection.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterImpl;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcDriverTest {

	@TempDir
	File dir;

	@Test
	void jdbcPathNamesJarOrItsDirectoryAndMayBeMissing() throws Exception {
		// An empty parameter map gives a driver whose exists() is false, yet getClassName() must
		// still answer.
		JdbcDriver withoutPath = new JdbcDriver(new CmdClazzParameterMap());
		assertFalse(withoutPath.exists());
		assertEquals("com.sap.db.jdbc.Driver", withoutPath.getClassName());

		File jar = new File(dir, "ngdbc.jar");
		assertTrue(jar.createNewFile());
		CmdClazzParameterMap parameters = new CmdClazzParameterMap();
		CmdClazzParameter jdbcPath = new CmdClazzParameterImpl(dir.getPath());
		jdbcPath.setCmdClazzParameterName(CmdClazzParameterName.JDBC_PATH);
		parameters.put(CmdClazzParameterName.JDBC_PATH, jdbcPath);
		JdbcDriver inDirectory = new JdbcDriver(parameters);
		assertTrue(inDirectory.exists());
		// JDBC_PATH holds dir.getPath(), so the expected parent is the absolute form of that
		// directory.
		assertEquals(dir.getAbsoluteFile(), inDirectory.get().getParentFile());
	}
}
