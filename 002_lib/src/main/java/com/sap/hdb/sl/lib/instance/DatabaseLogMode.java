/*
 * Reads and changes the persistence log_mode value in global.ini, and records whether a successful
 * complete data backup exists. check runs the backup query first and then reads log_mode, caching
 * both results in fields. The fullBackupExists and isLogMode queries only return those cached
 * fields, so they report the defaults (backup true, mode null) until check or setLogMode has run.
 * setLogMode writes the requested mode and then reads it back to confirm it.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.util.List;
import java.util.Locale;

public class DatabaseLogMode {

  public static String NORMAL = "normal";
  public static String OVERWRITE = "overwrite";
 
  /**
   * Starts true, so fullBackupExists reports true until checkForFullBackup has queried the
   * catalog.
   */
  private boolean fullBackupExists = true;
  /**
   * Holds the value last read by checkConfiguration; it stays null before any read or when the
   * parameter is absent.
   */
  public String log_mode = null;
  
  public void check(JdbcConnection connection, DatabaseUser user)
  {
    checkForFullBackup(connection);
    checkConfiguration(connection, user);
  }
  
  private void checkForFullBackup(JdbcConnection connection)
  {    
    List<String> result = connection.executeSQLCommand("SELECT count(*) from SYS.M_BACKUP_CATALOG where ENTRY_TYPE_NAME = 'complete data backup' and STATE_NAME = 'successful'");
    // Only the first returned element is used as the count; e.g. "0" clears the flag and "2" sets
    // it, while non-numeric text throws NumberFormatException.
    String countString = result.get(0);
    int count = Integer.parseInt(countString);
    if (0 == count) {
      fullBackupExists = false;
      LogFactory.writeLogEntry( getClass(), "No full data backup found.");
    }
    else 
    {
      fullBackupExists = true; 
      LogFactory.writeLogEntry( getClass(), "Full data backup exists.");  
    }
  }
  
  private void checkConfiguration(JdbcConnection connection, DatabaseUser user)
  {
    LogFactory.writeLogEntry( getClass(), "Checking log_mode configuration...");  
    DatabaseConfiguration config = new DatabaseConfiguration(connection, user, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
    DatabaseConfigurationSection section = config.getSection("persistence");
    log_mode = section.getParameterValue("log_mode");
    LogFactory.writeLogEntry( getClass(), "Found log_mode: " + log_mode);    
  }
  
  public boolean setLogMode(JdbcConnection connection, DatabaseUser user, String mode)
  {
    DatabaseConfiguration config = new DatabaseConfiguration(connection, user, DatabaseConfiguration.ConfigFileName.GLOBAL_INI);
    DatabaseConfigurationSection section = config.getSection("persistence");
    section.setParameter("log_mode", mode);    
    // Reading back means the result reflects the stored value rather than the requested one; e.g.
    // asking for "OVERWRITE" succeeds when the read returns "overwrite", since the comparison
    // ignores case.
    checkConfiguration(connection, user);      
    if (null != log_mode && log_mode.equalsIgnoreCase(mode.toLowerCase(Locale.ENGLISH)))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public boolean fullBackupExists() {
    return fullBackupExists;
  }
  
  public boolean isLogModeNormal()
  {
    if (null!= log_mode && log_mode.equalsIgnoreCase(NORMAL))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public boolean isLogModeOverwrite()
  {
    if (null!= log_mode && log_mode.equalsIgnoreCase(OVERWRITE))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public boolean isLogModeNull()
  { 
    if (null == log_mode)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
        
}
