/*
 * Singleton that masks known passwords in each message and passes the resulting event to every
 * registered writer. The first getInstance call registers a LogFileWriter, and further writers
 * come through addLogWriter. All instance methods are synchronized, so writers receive entries one
 * at a time in call order.
 */
package com.sap.hdb.sl.lib.logging;

import com.sap.hdb.sl.lib.user.password.Password;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class LogManagerImpl implements LogManager {
  /**
   * Singleton instance of the class.
   */
  private static LogManagerImpl INSTANCE = null;

  /**
   *
   * Returns the singleton instance of the <code>LogManagerImpl</code> class.
   *
   * @return singleton instance of the class
   */
  public static synchronized LogManagerImpl getInstance() {
    // The static synchronized method ensures that only one instance is created across threads.
    if (null == INSTANCE) {
      INSTANCE = new LogManagerImpl();
      INSTANCE.addLogWriter(LogFileWriter.getInstance());
    }
    return INSTANCE;
  }

  private ArrayList<LogWriter> allLogWriter = null;

  private LogManagerImpl() {
    this.allLogWriter = new ArrayList<LogWriter>();
  }

  @Override
  public synchronized void addLogWriter(LogWriter logWriterImpl) {
    this.allLogWriter.add(logWriterImpl);
  }

  @Override
  public synchronized void removeLogWriter(LogWriter logWriterImpl) {
    this.allLogWriter.remove(logWriterImpl);
  }

  @Override
  public synchronized void writeLogEntry(Class<?> className, String message) {
    writeLogEntry(className, message, false);
  }

  @Override
  public synchronized void writeLogEntry(Class<?> className, String message, boolean writeToStdout) {
    // Masking comes before the stdout print and before the event is built, so neither sees the raw
    // password.
    message = maskPasswordsInString(message);
    if (writeToStdout)
      System.out.println(message);
    LogEvent event = new LogEventImpl(message, className);
    Iterator<LogWriter> iterator = allLogWriter.iterator();
    while (iterator.hasNext()) {
      LogWriter logWriter = iterator.next();
      logWriter.append(event);
    }
  }

  private String maskPasswordsInString(String message) {

    Iterator<Password> passwordList = PasswordFactory.getPasswords().iterator();
    while (passwordList.hasNext()) {

      Password password = passwordList.next();

      // Valid passwords are replaced wherever they occur as a substring: "pw=Secret1 ok" becomes
      // "pw=* ok".
      if (password.isValid()) {
        String pwd = password.get();
        if (message.contains(pwd))
          message = message.replace(pwd, "*");
      } else {
        // Invalid passwords are replaced only as whole space-separated words, case-insensitively,
        // or when wrapped in double quotes: set "abc" becomes set "*".
        String pwd = password.get();
        String[] words = message.split(" ");
        StringBuffer buffer = null;
        buffer = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
          String word = words[i];
          if (word.equalsIgnoreCase(pwd))
            buffer.append("*");
          else if (word.equalsIgnoreCase("\"" + pwd + "\""))
            buffer.append("\"*\"");
          else
            buffer.append(word);
          // Adds a space after every word except the last; because split drops trailing empty
          // strings, trailing spaces in the message are lost.
          if (!(i + 1 > words.length - 1))
            buffer.append(" ");
        }
        message = buffer.toString();
      }
    }
    return message;
  }

  @Override
  public ArrayList<LogWriterFile> getLogWriterFile() {
    ArrayList<LogWriterFile> files = new ArrayList<LogWriterFile>();
    Iterator<LogWriter> allLogWriterIter = this.allLogWriter.iterator();
    while (allLogWriterIter.hasNext()) {
      LogWriter writer = allLogWriterIter.next();
      // Only writers that also expose a log file are returned.
      if (writer instanceof LogWriterFile)
        files.add((LogWriterFile) writer);
    }
    return files;
  }

}
