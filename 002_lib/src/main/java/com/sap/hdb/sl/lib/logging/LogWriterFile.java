/*
 * Log writer that also exposes the file it writes to.
 */
package com.sap.hdb.sl.lib.logging;

import java.io.File;

public interface LogWriterFile extends LogWriter {

  public File getLogFile();

}
