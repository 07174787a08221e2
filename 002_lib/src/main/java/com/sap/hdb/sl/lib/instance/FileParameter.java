/*
 * Wraps a path as a command parameter whose value is the absolute path. The constructor logs when
 * the path is missing, is not a regular file or is unreadable, but never throws, so callers must
 * check the file themselves before use.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;

public class FileParameter implements CmdClazzParameter {

	private final File file;
	/**
	 * Null until setCmdClazzParameterName is called.
	 */
	private CmdClazzParameterNameIF cmdClassParameterName;

	public FileParameter(String filePath) {
		this.file = new File(filePath);

		if (!this.file.exists()) {
			LogFactory.writeLogEntry(getClass(), "The file '" + this.file + "' does not exist.");
		}
		if (!this.file.isFile()) {
			LogFactory.writeLogEntry(getClass(), "The file '" + this.file + "' is not a file.");
		}
		if (!this.file.canRead()) {
			LogFactory.writeLogEntry(getClass(), "The file '" + this.file + "' is not readable.");
		}
	}

	@Override
	public String getValue() {
		// A relative path is resolved against the current working directory at call time.
		return this.file.getAbsolutePath();
	}

	public File getFile() {
		return this.file;
	}

	@Override
	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return this.cmdClassParameterName;
	}

	@Override
	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.cmdClassParameterName = name;
	}
}
