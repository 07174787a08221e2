/*
 * Builds the SMIGR list file and the companion files it points to, writing a log entry rather than
 * failing when a file is missing. The reorg input and classification files are looked up relative
 * to the list file: its grandparent directory in import mode and its parent otherwise. The
 * SqlLstFile therefore has to be built first.
 */
package com.sap.hdb.sl.lib.smigr.create.ddl;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;

import java.io.File;

public class SmigrCreateDdlFactory {
	
	public static SqlLstFile getSqlListFile(CmdClazzParameterMap parameters, boolean isImport) {		
		SqlLstFile sqlListFile = new SqlLstFile(parameters, isImport);
		checkExistance(sqlListFile.get());
		return sqlListFile;
	}
	
	public static DatabaseReorgInputFile getDatabaseReorgInputFile(SqlLstFile sqlLstFile) {
		DatabaseReorgInputFile databaseReorgInputFile;
		// If the list file has no parent, control falls to the else branch with null, which the
		// constructor rejects with HdbException. The same happens in import mode when there is no
		// grandparent.
		if (sqlLstFile.isImport() && null != sqlLstFile.get().getParentFile()) {
			databaseReorgInputFile = new DatabaseReorgInputFile(sqlLstFile.get().getParentFile().getParentFile());
		}
		else {
			databaseReorgInputFile = new DatabaseReorgInputFile(sqlLstFile.get().getParentFile());
		}
		checkExistance(databaseReorgInputFile.get());
		return databaseReorgInputFile;
	}
	
	public static DatabaseReorgClassificationFile getDatabaseReorgClassificationFile(SqlLstFile sqlLstFile) {
		DatabaseReorgClassificationFile reorgFile;
		if (sqlLstFile.isImport() && null != sqlLstFile.get().getParentFile()) {
			reorgFile = new DatabaseReorgClassificationFile(sqlLstFile.get().getParentFile().getParentFile());
		}
		else {
			reorgFile = new DatabaseReorgClassificationFile(sqlLstFile.get().getParentFile());
		}
		checkExistance(reorgFile.get());
		return reorgFile;		
	}
	
	public static RowstoreListFile getRowstoreListFile(File fileName) {
		RowstoreListFile rowstoreFile = new RowstoreListFile(fileName);
		checkExistance(rowstoreFile);
		return rowstoreFile;		
	}
	
	private static void checkExistance(File file) {
		if (!file.exists()) {
			LogFactory.writeLogEntry(SmigrCreateDdlFactory.class, file + " , No such file.");
		}		
	}

}
