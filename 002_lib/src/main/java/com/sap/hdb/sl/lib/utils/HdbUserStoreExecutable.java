/*
 * Resolves the hdbuserstore executable from a client directory or the file itself, adding .exe on
 * Windows. The result is fixed at construction; HdbUserStore refuses to run it unless exists is
 * true.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;

import java.io.File;

public class HdbUserStoreExecutable {

	private File hdbUserStore = null;
	private boolean exists = false;

	protected HdbUserStoreExecutable(String clientSoftwarePath) {
		String hdbuserstore = "hdbuserstore";

		OsToolBox os = OsToolboxFactory.getToolbox();
		if (os.onWindows()) {
			hdbuserstore = hdbuserstore + ".exe";
		}

		File path = new File(clientSoftwarePath);

		// A directory counts only if it holds the executable as a regular file; a file path counts
		// only if its name matches, ignoring case. Any other path is kept but marked missing.
		if (path.exists() && path.isDirectory()) {
			this.hdbUserStore = new File(path, hdbuserstore);
			this.exists = this.hdbUserStore.isFile();
		} else if (path.exists() && path.isFile() && hdbuserstore.equalsIgnoreCase(path.getName())) {
			this.hdbUserStore = path;
			this.exists = true;
		} else {
			this.hdbUserStore = path;
			this.exists = false;
			LogFactory.writeLogEntry(this.getClass(),
					path + " Path or file is not a valid Hana client software path or a valid hdbuserstore executable");
		}

	}

	public File get() {
		return this.hdbUserStore;
	}

	@Override
	public String toString() {
		return this.hdbUserStore.getAbsolutePath();
	}

	public boolean exists() {
		return this.exists;
	}
}
