/*
 * Wraps a system privilege name and checks, through a parameterized count query on
 * PUBLIC.PRIVILEGES, whether exactly one such privilege exists.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class SystemPrivilege {

  private final String name;

  public SystemPrivilege(String name) {
    this.name = name;
  }

  public boolean exists(JdbcConnection connection) {
    PreparedStatement statement = connection.prepareSQLCommand("SELECT COUNT(*) FROM PUBLIC.PRIVILEGES WHERE TYPE='SYSTEMPRIVILEGE' AND NAME=?");
    try {
      statement.setString(1, name);
    } catch (SQLException e) {
      throw new HdbException(e);
    }
    // The count query is expected to come back as a single row holding the count as a string.
    List<String> result = connection.executeSQLCommand(statement);
    if (result.size() == 1) {
      // Only "0" and "1" give an answer; any other count, such as "2", throws instead of returning
      // true.
      if ("0".equals(result.get(0)))
        return false;
      else if ("1".equals(result.get(0)))
        return true;
      throw new HdbException(result.get(0) + " system privileges named '" + name + "' found.");
    }
    throw new HdbException("Unexpected number of result records. Expected 1, but was " + result.size());
  }

  public String getName() {
    return name;
  }

}
